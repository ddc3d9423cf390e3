/*
 * Keeps one size-callback holder per GLFW window handle in a shared registry, created on the first
 * getInstance and removed by dispose. swapNative installs a native callback address through GLFW.
 * On a resize for its own window while unlocked, onResize calls dispatch with the new size, then
 * hands the pending callback to FrameRunner.submit.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowSizeCallbackI;

public final class WindowSizeCallback extends CallbackHolder {
    private static final CallbackHolder.CallbackRegistry<WindowSizeCallback> INSTANCES = new CallbackHolder.CallbackRegistry<>();

    private WindowSizeCallback(long window) {
        super(window);
    }

    public static WindowSizeCallback getInstance(long window) {
        return INSTANCES.getOrCreate(window, WindowSizeCallback::new);
    }

    public static void dispose(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetWindowSizeCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.windowSizeCallback.address();
    }

    protected void setCallback(@Nullable GLFWWindowSizeCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onResize(long window, int width, int height) {
        if (this.windowHandle != window || isLocked()) {
            return;
        }

        dispatch((CallbackHolder.CallbackInvoker<GLFWWindowSizeCallbackI>) (cb) -> cb.invoke(window, width, height));
        // The pending callback is copied to a local before submission, so a later setCallback does
        // not change what the queued task runs.
        GLFWWindowSizeCallbackI cb = (GLFWWindowSizeCallbackI) pendingCallback;
        if (cb != null) {
            FrameRunner.submit(() -> cb.invoke(window, width, height));
        }
    }

    @Override
    protected void setCallbackObject(@Nullable Object o) {
        // An object that is not a GLFWWindowSizeCallbackI fails the cast with ClassCastException;
        // null is allowed.
        setCallback((GLFWWindowSizeCallbackI) o);
    }
}
