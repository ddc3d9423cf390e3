package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

/**
 * Collects what the GL debug hooks report: the labels given to textures and framebuffers, and
 * the driver's notification messages, which are passed on to the registered listeners.
 */
public final class GraphicsDebugger {

    private static final GraphicsDebugger INSTANCE = new GraphicsDebugger();

    public final Subscribable<NotificationListener> notificationEvent = EventFactory.create(NotificationListener.class,
            listeners -> (source, type, id, severity, message) -> {
                for (NotificationListener listener : listeners) {
                    listener.onNotification(source, type, id, severity, message);
                }
            });

    private final Int2ObjectMap<String> textureNames = new Int2ObjectOpenHashMap<>();
    private final Int2ObjectMap<String> framebufferNames = new Int2ObjectOpenHashMap<>();
    private boolean initialized;

    private GraphicsDebugger() {
    }

    public static GraphicsDebugger getInstance() {
        return INSTANCE;
    }

    /** Hooks the GL debug output once, when the game renders through OpenGL. */
    public synchronized void initialize() {
        if (this.initialized || !DebugFlags.isOpenGl()) {
            return;
        }
        this.initialized = true;
        GlDebugCallback.CallbackInstaller.installCallback();
    }

    public synchronized void onTextureNameUpdated(int texture, String label) {
        this.textureNames.put(texture, label);
    }

    public synchronized void onFramebufferNameUpdated(int framebuffer, String label) {
        this.framebufferNames.put(framebuffer, label);
    }

    public interface NotificationListener {
        void onNotification(int source, int type, int id, int severity, String message);
    }
}
