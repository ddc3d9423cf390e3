/*
 * Handles GLFW framebuffer-size events for one window per instance, with instances kept in a
 * shared registry keyed by window handle. swapNative and getDefaultAddress install the native GLFW
 * callback, and each resize first records the new size in WindowStateCache, then, unless the
 * holder is locked, notifies the dispatched invokers and defers the pending callback to
 * FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWFramebufferSizeCallbackI;

public final class FramebufferSizeCallbackHandler extends CallbackHolder {

    private static final CallbackRegistry<FramebufferSizeCallbackHandler> INSTANCES = new CallbackRegistry<>();

    private FramebufferSizeCallbackHandler(long window) {
        super(window);
    }

    public static FramebufferSizeCallbackHandler create(long window) {
        return INSTANCES.getOrCreate(window, FramebufferSizeCallbackHandler::new);
    }

    public static void destroy(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long handle, long address) {
        // GLFW returns the address of the callback previously set for that window.
        return GLFW.nglfwSetFramebufferSizeCallback(handle, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.framebufferSizeCallback.address();
    }

    @Override
    protected void onCallbackChanged(Object callback) {
        setCallback((GLFWFramebufferSizeCallbackI) callback);
    }

    protected void setCallback(GLFWFramebufferSizeCallbackI callback) {
        pendingCallback = callback;
    }

    public void onFramebufferResize(long window, int width, int height) {
        // Events for any window other than the one this instance was created for are ignored.
        if (this.windowHandle != window) {
            return;
        }

        // Recorded before the lock check, so the cache tracks the size even while callbacks are
        // suppressed.
        WindowStateCache.WindowState cache = WindowStateCache.get(window);
        if (cache != null) {
            cache.setSize(width, height);
        }

        if (isLocked()) {
            return;
        }

        dispatch((CallbackInvoker<GLFWFramebufferSizeCallbackI>) invoker -> invoker.invoke(window, width, height));

        GLFWFramebufferSizeCallbackI cb = (GLFWFramebufferSizeCallbackI) pendingCallback;
        if (cb != null) {
            // width and height are captured now, so the deferred call reports this event's size.
            FrameRunner.submit(() -> cb.invoke(window, width, height));
        }
    }
}
