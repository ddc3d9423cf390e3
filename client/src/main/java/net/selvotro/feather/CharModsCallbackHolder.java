/*
 * Keeps the GLFW char-mods callback state for one window, with one holder per window handle,
 * obtained through get and dropped through release. swapNative and getDefaultAddress give the base
 * class the GLFW setter and the default native address for this event type. onCharMods forwards
 * each accepted event through dispatch first. Then, if a pending callback is set, it queues that
 * callback on FrameRunner instead of invoking it inline.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWCharModsCallbackI;

/**
 * Per-window {@code charmods} callback holder. See {@link CallbackHolder}.
 */
public final class CharModsCallbackHolder extends CallbackHolder {

    private static final CallbackRegistry<CharModsCallbackHolder> INSTANCES = new CallbackRegistry<>();

    private CharModsCallbackHolder(long window) {
        super(window);
    }

    public static CharModsCallbackHolder get(long window) {
        return INSTANCES.getOrCreate(window, CharModsCallbackHolder::new);
    }

    public static void release(long window) {
        INSTANCES.removeWindow(window);
    }

    @Override
    protected long swapNative(long window, long address) {
        return GLFW.nglfwSetCharModsCallback(window, address);
    }

    @Override
    protected long getDefaultAddress() {
        return GlfwCallbacks.charModsCallback.address();
    }

    @SuppressWarnings("unchecked")
    protected void setCallback(GLFWCharModsCallbackI callback) {
        this.pendingCallback = callback;
    }

    public void onCharMods(long window, int codepoint, int mods) {
        // Events for another window, or arriving while the holder is locked, are dropped before
        // any callback runs.
        if (this.windowHandle != window || this.isLocked()) {
            return;
        }
        this.dispatch((CallbackHolder.CallbackInvoker<GLFWCharModsCallbackI>) callback -> callback.invoke(window, codepoint, mods));
        GLFWCharModsCallbackI pending = (GLFWCharModsCallbackI) this.pendingCallback;
        if (pending != null) {
            FrameRunner.submit(() -> pending.invoke(window, codepoint, mods));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void setCallbackObject(Object callback) {
        this.setCallback((GLFWCharModsCallbackI) callback);
    }
}
