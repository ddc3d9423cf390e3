package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCursorPosCallbackI;

/**
 * Callback handler for GLFW cursor position events, one instance per window handle. Listeners
 * run inline; the wrapped callback only gets the latest position, run by invokePending.
 */
public final class CursorPosHook extends CallbackHolder {

    private static final CallbackHolder.CallbackRegistry<CursorPosHook> INSTANCES = new CallbackHolder.CallbackRegistry<>();

    // The latest position not yet passed to the wrapped callback, or null when none is waiting.
    private static volatile Runnable pending;

    private CursorPosHook(long window) {
        super(window);
    }

    public static CursorPosHook forWindow(long window) {
        return INSTANCES.getOrCreate(window, CursorPosHook::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetCursorPosCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.cursorPosCallback.address();
    }

    protected void setCallback(GLFWCursorPosCallbackI callback) {
        pendingCallback = callback;
    }

    public void onCursorPos(long window, double x, double y) {
        if (windowHandle != window || isLocked()) {
            return;
        }
        dispatch((CallbackHolder.CallbackInvoker<GLFWCursorPosCallbackI>) c -> c.invoke(window, x, y));
        GLFWCursorPosCallbackI cb = (GLFWCursorPosCallbackI) pendingCallback;
        if (cb != null) {
            // A newer position replaces one that has not run yet.
            pending = () -> cb.invoke(window, x, y);
        }
    }

    public static void invokePending() {
        Runnable task = pending;
        pending = null;
        if (task != null) {
            task.run();
        }
    }

    public static void clearPending() {
        pending = null;
    }

    @Override
    protected void setCallbackObject(Object cb) {
        setCallback((GLFWCursorPosCallbackI) cb);
    }
}
