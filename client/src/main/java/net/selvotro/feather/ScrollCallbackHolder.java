/*
 * Holds the GLFW scroll callback for one window, built on CallbackHolder. forWindow returns one
 * instance per window handle from a shared registry, and release removes it. swapNative installs a
 * native address with nglfwSetScrollCallback, and getDefaultAddress supplies
 * GlfwCallbacks.scrollCallback.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallbackI;

public final class ScrollCallbackHolder extends CallbackHolder {

    private static final CallbackHolder.CallbackRegistry<ScrollCallbackHolder> INSTANCES = new CallbackHolder.CallbackRegistry<>();

    private ScrollCallbackHolder(long window) {
        super(window);
    }

    public static ScrollCallbackHolder forWindow(long window) {
        return INSTANCES.getOrCreate(window, ScrollCallbackHolder::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetScrollCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.scrollCallback.address();
    }

    protected void setCallback(GLFWScrollCallbackI callback) {
        pendingCallback = callback;
    }

    public void onScroll(long window, double dx, double dy) {
        // Drops scroll events for another window, or while the holder is locked, before either the
        // inline dispatch or the pending callback runs.
        if (windowHandle != window || isLocked()) {
            return;
        }
        dispatch((CallbackHolder.CallbackInvoker<GLFWScrollCallbackI>) c -> c.invoke(window, dx, dy));
        GLFWScrollCallbackI cb = (GLFWScrollCallbackI) pendingCallback;
        if (cb != null) {
            // The pending callback runs through FrameRunner.submit, while the dispatch above runs
            // inline on this call.
            FrameRunner.submit(() -> cb.invoke(window, dx, dy));
        }
    }

    /**
     * Casts the given object to GLFWScrollCallbackI, so any other type fails with
     * ClassCastException.
     */
    @Override
    protected void setCallbackObject(Object cb) {
        setCallback((GLFWScrollCallbackI) cb);
    }
}
