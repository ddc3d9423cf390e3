/*
 * Per-window holder for the GLFW content-scale callback, cached in a static registry keyed by
 * window handle: get creates or reuses the holder, and release drops it. Native callback addresses
 * are swapped through swapNative, with getDefaultAddress supplying the default one.
 * onContentScaleChanged first forwards an event to the dispatched listeners, then queues the
 * pending callback on FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowContentScaleCallbackI;

public final class WindowContentScaleCallback extends CallbackHolder {
    private static final CallbackHolder.CallbackRegistry<WindowContentScaleCallback> CACHE = new CallbackHolder.CallbackRegistry<>();

    private WindowContentScaleCallback(long window) {
        super(window);
    }

    public static WindowContentScaleCallback get(long window) {
        return CACHE.getOrCreate(window, WindowContentScaleCallback::new);
    }

    public static void release(long window) {
        CACHE.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetWindowContentScaleCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.windowContentScaleCallback.address();
    }

    protected void setCallback(GLFWWindowContentScaleCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onContentScaleChanged(long window, float xscale, float yscale) {
        // Events for another window handle, or arriving while the holder is locked, are dropped
        // before any listener runs.
        if (this.windowHandle != window || this.isLocked()) {
            return;
        }
        this.dispatch((CallbackHolder.CallbackInvoker<GLFWWindowContentScaleCallbackI>) cb -> cb.invoke(window, xscale, yscale));
        // The pending callback is read into a local, so the queued task invokes that instance even
        // if setCallback replaces it before the task runs.
        GLFWWindowContentScaleCallbackI cb = (GLFWWindowContentScaleCallbackI) this.pendingCallback;
        if (cb != null) {
            FrameRunner.submit(() -> cb.invoke(window, xscale, yscale));
        }
    }

    @Override
    protected void setCallbackObject(Object callback) {
        this.setCallback((GLFWWindowContentScaleCallbackI) callback);
    }
}
