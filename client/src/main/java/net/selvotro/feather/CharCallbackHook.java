/*
 * A GLFW char callback hook for one window. One instance per window handle is kept in a shared
 * registry. swapNative installs a callback address through the native GLFW setter, and the default
 * address comes from GlfwCallbacks. dispatch first forwards each codepoint to the registered
 * listeners, then queues any pending callback on FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharCallbackI;

/**
 * Hooks the GLFW char callback of one window and forwards its events.
 */
public final class CharCallbackHook extends CallbackHolder {

    private static final CallbackHolder.CallbackRegistry<CharCallbackHook> CACHE = new CallbackHolder.CallbackRegistry<>();

    private CharCallbackHook(long window) {
        super(window);
    }

    public static CharCallbackHook get(long window) {
        return CACHE.getOrCreate(window, CharCallbackHook::new);
    }

    public static void remove(long window) {
        CACHE.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetCharCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.charCallback.address();
    }

    @Override
    protected void setCallbackObject(Object callback) {
        setCallback((GLFWCharCallbackI) callback);
    }

    protected void setCallback(GLFWCharCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void dispatch(final long window, int codepoint) {
        // Events for another window, or while the hook is locked, are dropped; neither the
        // listeners nor the pending callback see them.
        if (windowHandle != window || isLocked()) {
            return;
        }

        dispatch((CallbackHolder.CallbackInvoker<GLFWCharCallbackI>) listener -> listener.invoke(window, codepoint));

        // The callback is read into a local first, so the queued task runs it even if setCallback
        // replaces the field before the task runs.
        GLFWCharCallbackI callback = (GLFWCharCallbackI) this.pendingCallback;
        if (callback != null) {
            FrameRunner.submit(() -> {
                callback.invoke(window, codepoint);
            });
        }
    }
}
