package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWKeyCallbackI;

/**
 * Per-window GLFW keyboard callback installed via {@code nglfwSetKeyCallback}.
 *
 * <p>Dispatches key events to the registered listeners directly, and forwards them to the
 * stored GLFW-interface callback through the {@link DeferredTaskQueue}.</p>
 */
public final class KeyCallbackHandler extends CallbackHolder {

    private static final CallbackRegistry<KeyCallbackHandler> REGISTRY = new CallbackRegistry<>();

    private KeyCallbackHandler(long window) {
        super(window);
    }

    /**
     * One handler per window handle. Later calls return the registered instance.
     */
    public static KeyCallbackHandler forWindow(long window) {
        return REGISTRY.getOrCreate(window, KeyCallbackHandler::new);
    }

    public static void remove(long window) {
        REGISTRY.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetKeyCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.keyCallback.address();
    }

    protected void setCallback(GLFWKeyCallbackI callback) {
        this.pendingCallback = callback;
    }

    /**
     * Native entry point invoked by GLFW for each key event.
     */
    @SuppressWarnings("unused")
    public void onKey(long window, int key, int sc, int action, int mods) {
        // Events for another window, or arriving while locked, reach neither the listeners nor the
        // stored callback.
        if (windowHandle != window || isLocked()) return;

        // Listeners run synchronously inside the GLFW callback.
        dispatch((CallbackHolder.CallbackInvoker<GLFWKeyCallbackI>) listener -> listener.invoke(window, key, sc, action, mods));

        GLFWKeyCallbackI cb = (GLFWKeyCallbackI) pendingCallback;
        if (cb != null) {
            // The stored callback runs later in DeferredTaskQueue.drain. If the queue is full,
            // offer drops the event for this callback only.
            DeferredTaskQueue.offer(() -> cb.invoke(window, key, sc, action, mods));
        }
    }

    @Override
    protected void onCallbackChanged(Object cb) {
        setCallback((GLFWKeyCallbackI) cb);
    }
}
