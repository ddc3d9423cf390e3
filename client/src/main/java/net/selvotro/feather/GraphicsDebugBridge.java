/*
 * Links the game's rendering to external debug tools through static state. init runs the
 * development-only setup and installs the OpenGL debug callback, then installs it once more on the
 * first screen render. The queue methods hand labels, messages, inserts and id events to the
 * matching ListenerRegistry listener when one is set, and otherwise park them in static queues
 * that flushPending and flushInserts drain later. registerRenderEvents brackets world rendering
 * with paired debug groups and notification markers.
 */
package net.selvotro.feather;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

import net.selvotro.feather.FeatherLog.FeatherLogger;
import net.minecraft.class_2960;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL43C;
import org.lwjgl.opengl.KHRDebug;

/**
 * Utility methods to help with rendering debugging using ImGui and RenderDoc.
 */
public final class GraphicsDebugBridge {
    private GraphicsDebugBridge() {
    }

    /**
     * Holds a queued call's three arguments in the order they were given, so a flush replays them
     * to the listener in that same order; queueIdEvent stores the id in the first slot with null
     * text and 0.
     */
    static class PendingMessage {
        final int id;
        final String text;
        final int value;

        public PendingMessage(int id, String text, int value) {
            this.id = id;
            this.text = text;
            this.value = value;
        }
    }

    public interface ResourceLabelListener {
        void onResourceLabel(class_2960 identifier);
    }

    public interface MessageListener {
        void onMessage(int source, String text, int type);
    }

    public interface IdListener {
        void onId(int id);
    }

    public interface DebugMessageListener {
        void onDebugMessage(int source, int type, int id, int severity, String message);
    }

    /**
     * Must run on a thread with a current GL context, since initDebugTools and enable query GL
     * state.
     */
    public static void init() {
        initDebugTools(GlInfo.getGlVersion(), GlInfo.getExtensions());
        DebugOutput.DebugCallbackInstaller.enable();

        ScreenRenderCallback.PRE.register(event -> {
            // Make sure we call this only once
            if (initialized) {
                return;
            }
            initialized = true;

            // Enable the debug callback once more
            DebugOutput.DebugCallbackInstaller.enable();
        });
    }

    private static boolean initialized = false;

    /**
     * FIFO queues: entries leave in the order they were added, and they only grow until a flush
     * finds the needed listener.
     */
    static final Queue<class_2960> pendingResourceLabels = new ArrayDeque<>();
    static final Queue<PendingMessage> pendingMessages = new ArrayDeque<>();
    static final Queue<PendingMessage> pendingInserts = new ArrayDeque<>();

    /**
     * Passes the identifier to the resource label listener, or queues it until one is registered.
     */
    public static void queueResourceLabel(class_2960 identifier) {
        // Outside debug plus development mode the identifier is dropped, not queued, so it never
        // reaches a listener registered later.
        if (!WishFlags.isDebug() || !WishFlags.isDevelopmentMode()) {
            return;
        }

        if (ListenerRegistry.resourceLabelListener == null) {
            pendingResourceLabels.add(identifier);
        } else {
            ListenerRegistry.resourceLabelListener.onResourceLabel(identifier);
        }
    }

    public static void queueMessage(int type, String text, int id) {
        if (!WishFlags.isDebug() || !WishFlags.isDevelopmentMode()) {
            return;
        }

        if (ListenerRegistry.messageListener == null) {
            // The PendingMessage slots hold (type, text, id) despite their field names, and
            // flushPending passes them back in that order, so the listener sees the same arguments
            // as a direct call.
            pendingMessages.add(new PendingMessage(type, text, id));
        } else {
            ListenerRegistry.messageListener.onMessage(type, text, id);
        }
    }

    public static void queueInsert(int type, String text, int id) {
        if (!WishFlags.isDebug() || !WishFlags.isDevelopmentMode()) {
            return;
        }

        if (ListenerRegistry.insertListener == null) {
            pendingInserts.add(new PendingMessage(type, text, id));
        } else {
            ListenerRegistry.insertListener.onMessage(type, text, id);
        }
    }

    public static void queueIdEvent(int id) {
        if (!WishFlags.isDebug() || !WishFlags.isDevelopmentMode()) {
            return;
        }

        if (ListenerRegistry.idListener == null) {
            pendingInserts.add(new PendingMessage(id, null, 0));
        } else {
            ListenerRegistry.idListener.onId(id);
        }
    }

    public static class ListenerRegistry {
        public static ResourceLabelListener resourceLabelListener = null;
        public static MessageListener messageListener = null;
        public static MessageListener insertListener = null;
        public static IdListener idListener = null;
        public static DebugMessageListener debugMessageListener = null;

        public static void flushPending() {
            // Both listeners must be set before either queue is drained; with only one set, both
            // queues keep their entries.
            if (resourceLabelListener == null || messageListener == null) {
                return;
            }

            while (!pendingResourceLabels.isEmpty()) {
                class_2960 identifier = pendingResourceLabels.poll();
                resourceLabelListener.onResourceLabel(identifier);
            }

            while (!pendingMessages.isEmpty()) {
                PendingMessage pendingMessage = pendingMessages.poll();
                messageListener.onMessage(pendingMessage.id, pendingMessage.text, pendingMessage.value);
            }
        }

        public static void flushInserts() {
            if (insertListener == null) {
                return;
            }

            while (!pendingInserts.isEmpty()) {
                PendingMessage pendingInsert = pendingInserts.poll();
                insertListener.onMessage(pendingInsert.id, pendingInsert.text, pendingInsert.value);
            }
        }
    }

    /**
     * Returns null when debug is off, KHR_debug is missing, or glGetError reports any error after
     * the query; the label is read with a 256-character buffer limit.
     */
    public static String getObjectLabel(int type, int identifier) {
        if (!WishFlags.isDebug() || !GlCompatBridge.getInstance().khrDebugSupported) {
            return null;
        }

        // Debug messages are suppressed around the query so an error it raises is not logged by
        // the callback; it is seen through glGetError instead.
        DebugOutput.suppressDebugMessages();
        String result = KHRDebug.glGetObjectLabel(type, identifier, 256);
        DebugOutput.resumeDebugMessages();

        if (GL11.glGetError() != GL11.GL_NO_ERROR) {
            return null;
        } else {
            return result;
        }
    }

    /**
     * Returns early outside development mode; render events and the context-flag log run before
     * the ImGui check, so they happen even when ImGui is disabled.
     */
    private static void initDebugTools(int glVersion, Collection<String> exts) {
        if (!WishFlags.isDevelopmentMode()) {
            return;
        }

        registerRenderEvents();

        FeatherLogger.info(
                "Graphics",
                "Is this a debug context? " + ((GL11.glGetInteger(GL30C.GL_CONTEXT_FLAGS) & GL43C.GL_CONTEXT_FLAG_DEBUG_BIT) != 0)
        );

        if (!WishFlags.isImguiEnabled()) {
            return;
        }

        // ImGui is reached only by reflection: the first forName probes for the library, and a
        // missing class in either lookup ends in the silent ClassNotFoundException branch.
        try {
            // Start ImGui management in the *Development* workflow situation:
            Class.forName("imgui.ImGui");

            Class<?> imGuiIntegrated = Class.forName("net.selvotro.feather.devonly.imgui.ImGuiIntegrated");
            Method lateInitialization = imGuiIntegrated.getMethod("lateInitialization");
            lateInitialization.invoke(null);

            FeatherLogger.info("Graphics", "Initializing ImGui windows");
        } catch (ClassNotFoundException ignored) {
            // ImGui is not available, so ImGui-based debugging is not initialised
        } catch (Throwable t) {
            // If building the stack trace text itself throws, the fallback logs that error's
            // toString instead, so the failure is still reported.
            try {
                FeatherLogger.errorFormatted("Graphics", "Failed to start ImGui standalone, Error: {}", FeatherLog.stackTrace(t));
            } catch (Throwable stackTraceError) {
                FeatherLogger.error("Graphics", "Failed to get stack trace");
                FeatherLogger.errorFormatted("Graphics", "Failed to start ImGui standalone, Error: {}", stackTraceError.toString());
            }
        }
    }

    /**
     * Registers world render event listeners that insert debug markers and groups.
     */
    private static void registerRenderEvents() {
        // Groups pair up across events: START pushes World, AFTER_SETUP pushes Blocks,
        // BEFORE_ENTITIES pops Blocks and pushes Entities, AFTER_ENTITIES pops Entities,
        // BEFORE_DEBUG_RENDER pushes Transparency, LAST pops it and END pops World. The group
        // stack stays balanced only if each of these events fires once per frame in that order.
        if (GlCompatBridge.getInstance().khrDebugSupported || GlCompatBridge.getInstance().debugMarkerSupported) {
            // Regular rendering
            RenderEvents.frameStartEvent.register(renderContext -> {
                DebugMarkers.insertNotification("WorldRenderEvent.START");
                DebugMarkers.pushGroup("Rendering World");
            });

            RenderEvents.afterSetupEvent.register(renderContext -> {
                DebugMarkers.insertNotification("WorldRenderEvent.AFTER_SETUP");
                DebugMarkers.pushGroup("Rendering Blocks");
            });

            RenderEvents.beforeEntitiesEvent.register(renderContext -> {
                DebugMarkers.popGroup();
                DebugMarkers.insertNotification("WorldRenderEvent.BEFORE_ENTITIES");
                DebugMarkers.pushGroup("Rendering Entities");
            });

            RenderEvents.afterEntitiesEvent.register(renderContext -> {
                DebugMarkers.popGroup();
                DebugMarkers.insertNotification("WorldRenderEvent.AFTER_ENTITIES");
            });

            RenderEvents.beforeBlockOutlineEvent.register((renderContext, hitResult) -> {
                DebugMarkers.insertNotification("WorldRenderEvent.BEFORE_BLOCK_OUTLINE");
                return true;
            });

            RenderEvents.blockOutlineEvent.register((renderContext, hitResult) -> {
                DebugMarkers.insertNotification("WorldRenderEvent.BLOCK_OUTLINE");
                return true;
            });

            RenderEvents.beforeDebugRenderEvent.register(renderContext -> {
                DebugMarkers.insertNotification("WorldRenderEvent.BEFORE_DEBUG_RENDER");
                DebugMarkers.pushGroup("Rendering Transparency");
            });

            RenderEvents.renderLastEvent.register(renderContext -> {
                DebugMarkers.popGroup();
                DebugMarkers.insertNotification("WorldRenderEvent.LAST");
            });

            RenderEvents.afterTranslucentEvent.register(renderContext -> DebugMarkers.insertNotification("WorldRenderEvent.AFTER_TRANSLUCENT"));

            RenderEvents.renderEndEvent.register(renderContext -> {
                DebugMarkers.popGroup();
                DebugMarkers.insertNotification("WorldRenderEvent.END");
            });
        }
    }
}
