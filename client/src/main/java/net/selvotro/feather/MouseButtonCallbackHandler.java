/*
 * Routes GLFW mouse-button events for one window; a static registry keeps one instance per window
 * handle, created by getInstance and dropped by release. onMouseButton ignores events for other
 * windows or while locked, dispatches the rest to the registered callbacks, and then queues any
 * pending callback stored by onCallbackChanged on FrameRunner, so that callback runs later,
 * outside the GLFW event.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWMouseButtonCallbackI;

public final class MouseButtonCallbackHandler extends CallbackHolder {
    private static final CallbackRegistry<MouseButtonCallbackHandler> registry = new CallbackRegistry<>();

    private MouseButtonCallbackHandler(long window) {
        super(window);
    }

    public static MouseButtonCallbackHandler getInstance(long window) {
        return registry.getOrCreate(window, MouseButtonCallbackHandler::new);
    }

    public static void release(long window) {
        registry.removeWindow(window);
    }

    /**
     * Installs the given native callback address on the window and returns the address it
     * replaced.
     */
    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetMouseButtonCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.mouseButtonCallback.address();
    }

    protected void setPendingCallback(GLFWMouseButtonCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onMouseButton(long window, int button, int action, int mods) {
        if (windowHandle != window || isLocked()) return;

        dispatch((CallbackInvoker<GLFWMouseButtonCallbackI>) (callback) -> callback.invoke(window, button, action, mods));

        GLFWMouseButtonCallbackI callback = (GLFWMouseButtonCallbackI) this.pendingCallback;
        if (callback != null) {
            FrameRunner.submit(() -> callback.invoke(window, button, action, mods));
        }
    }

    @Override
    protected void onCallbackChanged(Object newCallback) {
        this.setPendingCallback((GLFWMouseButtonCallbackI) newCallback);
    }
}
