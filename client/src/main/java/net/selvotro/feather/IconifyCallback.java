/*
 * Per-window holder for the GLFW iconify callback: forWindow returns the one instance registered
 * for a window handle and release removes it. onIconify first records the iconified state in
 * WindowStateCache, then, unless the holder is locked, dispatches to listeners and queues the
 * pending callback onto FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowIconifyCallbackI;

public final class IconifyCallback extends CallbackHolder {

    private static final CallbackHolder.CallbackRegistry<IconifyCallback> INSTANCES = new CallbackHolder.CallbackRegistry<>();

    private IconifyCallback(long window) {
        super(window);
    }

    public static IconifyCallback forWindow(long window) {
        return INSTANCES.getOrCreate(window, IconifyCallback::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetWindowIconifyCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.windowIconifyCallback.address();
    }

    protected void setCallback(GLFWWindowIconifyCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onIconify(long window, boolean iconified) {
        // Events for another window handle are ignored, so a holder reacts only to its own window.
        if (windowHandle != window) {
            return;
        }

        // The cache is updated before the lock check, so the stored state stays current even while
        // dispatch is suppressed.
        WindowStateCache.WindowState cache = WindowStateCache.get(window);
        if (cache != null) {
            cache.setFlag2(iconified);
        }

        if (isLocked()) {
            return;
        }

        dispatch((CallbackHolder.CallbackInvoker<GLFWWindowIconifyCallbackI>) listener -> listener.invoke(window, iconified));

        GLFWWindowIconifyCallbackI cb = (GLFWWindowIconifyCallbackI) this.pendingCallback;
        if (cb != null) {
            // The callback is read once into cb, so the submitted task keeps that object even if
            // setCallback replaces it before FrameRunner runs the task.
            FrameRunner.submit(() -> cb.invoke(window, iconified));
        }
    }

    @Override
    protected void setCallbackObject(Object o) {
        setCallback((GLFWWindowIconifyCallbackI) o);
    }
}
