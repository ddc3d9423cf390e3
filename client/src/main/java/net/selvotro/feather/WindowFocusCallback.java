/*
 * Keeps one focus-callback holder per GLFW window handle in a shared registry. onFocusChanged
 * ignores other windows and records the focus flag in the window state cache. Unless the holder is
 * locked, it then dispatches to its listeners and queues any pending callback on FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowFocusCallbackI;

/**
 * Per-window holder of the GLFW window focus callback.
 *
 * <p>Invoked when a window gains or loses keyboard focus.
 *
 * @see org.lwjgl.glfw.GLFWWindowFocusCallbackI
 */
public final class WindowFocusCallback extends CallbackHolder {

	private static final CallbackRegistry<WindowFocusCallback> INSTANCES = new CallbackRegistry<>();

	private WindowFocusCallback(final long window) {
		super(window);
	}

	public static WindowFocusCallback get(final long window) {
		// Returns the existing holder for this handle, or creates one; release removes it again.
		return INSTANCES.getOrCreate(window, WindowFocusCallback::new);
	}

	public static void release(final long window) {
		INSTANCES.removeWindow(window);
	}

	@Override
	protected long swapNative(final long window, final long address) {
		// GLFW returns the address of the callback that was installed before.
		return GLFW.nglfwSetWindowFocusCallback(window, address);
	}

	@Override
	protected long getDefaultAddress() {
		return GlfwCallbacks.windowFocusCallback.address();
	}

	protected void setCallback(final GLFWWindowFocusCallbackI callback) {
		this.pendingCallback = callback;
	}

	@Override
	protected void setCallbackObject(final Object o) {
		this.setCallback((GLFWWindowFocusCallbackI) o);
	}

	public void onFocusChanged(final long window, final boolean focused) {
		if (this.windowHandle != window) {
			return;
		}

		// The cache is updated before the lock check, so the focus flag stays current even while
		// dispatch is locked.
		final WindowStateCache.WindowState cache = WindowStateCache.get(window);
		if (cache != null) {
			cache.setFlag0(focused);
		}

		if (this.isLocked()) {
			return;
		}

		this.dispatch((CallbackHolder.CallbackInvoker<GLFWWindowFocusCallbackI>) listener -> listener.invoke(window, focused));

		// Read once into a local, so the queued task runs the callback held at this moment even if
		// it is replaced first.
		final GLFWWindowFocusCallbackI cb = (GLFWWindowFocusCallbackI) this.pendingCallback;
		if (cb != null) {
			FrameRunner.submit(() -> cb.invoke(window, focused));
		}
	}

}
