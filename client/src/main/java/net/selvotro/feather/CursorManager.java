package net.selvotro.feather;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public class CursorManager {

	/** Cached GLFW cursor handle; lazily created and reused across cursor changes. */
	private static long cursorHandle = 0L;

	/** Standard cursor type of the cached handle. */
	private static int cursorType = 0;

	/**
	 * Sets the window's cursor to a GLFW standard cursor. The cursor is created on
	 * the first call and reused until the type changes or {@link #destroyCursor()} is called.
	 *
	 * @param type one of GLFW.GLFW_ARROW_CURSOR, GLFW.GLFW_IBEAM_CURSOR,
	 *             GLFW.GLFW_CROSSHAIR_CURSOR, GLFW.GLFW_POINTING_HAND_CURSOR, etc.
	 */
	public static void setCursor(int type) {
		// The handle is made when none is cached or the cached one has a different type.
		if (cursorHandle == 0L || cursorType != type) {
			if (cursorHandle != 0L) {
				GLFW.glfwDestroyCursor(cursorHandle);
			}
			cursorHandle = GLFW.glfwCreateStandardCursor(type);
			cursorType = type;
		}
		GLFW.glfwSetCursor(class_310.method_1551().method_22683().method_4490(), cursorHandle);
	}

	public static void destroyCursor() {
		// The guard makes repeated calls harmless.
		if (cursorHandle != 0L) {
			GLFW.glfwDestroyCursor(cursorHandle);
			// Resetting to 0 makes the next setCursor create a new cursor instead of reusing a
			// destroyed handle.
			cursorHandle = 0L;
		}
	}

}
