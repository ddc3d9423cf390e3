/*
 * Holds the GLFW window refresh callback for one window, with one instance per window handle kept
 * in a shared registry. The parent class calls swapNative to install a native address and
 * getDefaultAddress for the shared default callback. dispatchRefresh handles a refresh event: it
 * ignores other windows and locked holders, runs the registered callbacks, and then defers the
 * pending callback to FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowRefreshCallbackI;

public final class WindowRefreshHook extends CallbackHolder {

    private static final CallbackHolder.CallbackRegistry<WindowRefreshHook> INSTANCES =
            new CallbackHolder.CallbackRegistry<>();

    private WindowRefreshHook(long window) {
        super(window);
    }

    /**
     * Returns the existing holder for this window or creates and registers one.
     */
    public static WindowRefreshHook forWindow(long window) {
        return INSTANCES.getOrCreate(window, WindowRefreshHook::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetWindowRefreshCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.windowRefreshCallback.address();
    }

    /**
     * Only stores the callback as pending; dispatchRefresh is where it gets invoked.
     */
    protected void setCallback(GLFWWindowRefreshCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void dispatchRefresh(long window) {
        if (this.windowHandle != window) {
            return;
        }
        if (isLocked()) {
            return;
        }
        dispatch((CallbackHolder.CallbackInvoker<GLFWWindowRefreshCallbackI>) (cb) -> cb.invoke(window));
        // Reading the field once into a local means the deferred task calls the callback seen
        // here, even if the field changes before it runs.
        GLFWWindowRefreshCallbackI cb = (GLFWWindowRefreshCallbackI) pendingCallback;
        if (cb == null) {
            return;
        }
        FrameRunner.submit(() -> cb.invoke(window));
    }

    /**
     * Any object that is not a refresh callback throws ClassCastException.
     */
    @Override
    protected void setCallbackObject(Object o) {
        setCallback((GLFWWindowRefreshCallbackI) o);
    }

}
