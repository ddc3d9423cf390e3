/*
 * Wraps the GLFW window-maximize callback per window, with one instance per handle kept in a
 * static CallbackRegistry. A maximize event for its own window first records the state in
 * WindowStateCache. Then, unless isLocked, the event goes to dispatch and to the pending callback,
 * which runs later on FrameRunner.
 */
package net.selvotro.feather;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWWindowMaximizeCallbackI;

public final class WindowMaximizeCallbackHandler extends CallbackHolder {

	private static final CallbackRegistry<WindowMaximizeCallbackHandler> instances
			= new CallbackRegistry<>();

	private WindowMaximizeCallbackHandler(long window) {
		super(window);
	}

	public static WindowMaximizeCallbackHandler getOrCreate(
			long window
	) {
		return instances.getOrCreate(window, WindowMaximizeCallbackHandler::new);
	}

	public static void remove(
			long window
	) {
		instances.removeWindow(window);
	}

	@Override
	protected long swapNative(
			long window,
			long address
	) {
		// GLFW returns the address of the previously installed callback.
		return GLFW.nglfwSetWindowMaximizeCallback(window, address);
	}

	@Override
	protected long getDefaultAddress() {
		return net.selvotro.feather.GlfwCallbacks.windowMaximizeCallback.address();
	}

	protected void setCallback(
			GLFWWindowMaximizeCallbackI callback
	) {
		pendingCallback = callback;
	}

	public void onMaximizeChanged(
			long window,
			boolean maximized
	) {
		if (windowHandle != window) {
			return;
		}
		// Done before the lock check, so the cached flag stays current even while dispatch is
		// suppressed.
		var cache = net.selvotro.feather.WindowStateCache.get(window);
		if (cache != null) {
			cache.setFlag3(maximized);
		}
		if (isLocked()) {
			return;
		}
		dispatch((CallbackHolder.CallbackInvoker<GLFWWindowMaximizeCallbackI>) cb -> cb.invoke(window, maximized));
		var cb = (GLFWWindowMaximizeCallbackI) pendingCallback;
		if (cb != null) {
			net.selvotro.feather.FrameRunner.submit(() -> cb.invoke(window, maximized));
		}
	}

	@Override
	protected void onCallbackChanged(Object callback) {
		setCallback((GLFWWindowMaximizeCallbackI) callback);
	}

}
