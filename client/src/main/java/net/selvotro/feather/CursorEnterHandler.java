/*
 * Routes GLFW cursor-enter events for one window to its callbacks. getInstance hands out one
 * handler per window handle from a shared registry, and release drops that handler. swapNative
 * installs a native callback address, and GlfwCallbacks supplies the default address. Each event
 * updates the window's cached enter flag, goes to dispatched callbacks at once, and goes to any
 * pending callback on a later frame through FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorEnterCallbackI;

/**
 * Callback handler for GLFW cursor enter events.
 * One instance per window handle.
 */
public final class CursorEnterHandler extends CallbackHolder {
    private static final CallbackHolder.CallbackRegistry<CursorEnterHandler> INSTANCES = new CallbackHolder.CallbackRegistry<>();

    private CursorEnterHandler(long window) {
        super(window);
    }

    public static CursorEnterHandler getInstance(long window) {
        return INSTANCES.getOrCreate(window, CursorEnterHandler::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetCursorEnterCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.cursorEnterCallback.address();
    }

    /** Sets the wrapped callback, which is invoked on the next frame. */
    protected void setCallback(GLFWCursorEnterCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onCursorEnter(long window, boolean entered) {
        // An event for any other window handle is dropped before the cache or any callback is
        // touched.
        if (this.windowHandle != window) return;

        WindowStateCache.WindowState cache = WindowStateCache.get(window);
        if (cache != null) cache.setFlag1(entered);

        // The cached flag is still updated while the handler is locked; being locked only stops
        // callbacks from being delivered.
        if (this.isLocked()) return;

        dispatch((CallbackHolder.CallbackInvoker<GLFWCursorEnterCallbackI>) cb -> cb.invoke(window, entered));

        // The pending callback is read once into a local, so the submitted task keeps that
        // instance even if the callback is replaced before the task runs.
        GLFWCursorEnterCallbackI cb = (GLFWCursorEnterCallbackI) pendingCallback;
        if (cb != null) {
            FrameRunner.submit(() -> cb.invoke(window, entered));
        }
    }

    @Override
    protected void setCallbackObject(Object callback) {
        setCallback((GLFWCursorEnterCallbackI) callback);
    }
}
