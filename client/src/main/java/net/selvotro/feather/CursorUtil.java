/*
 * Keeps one lazily created GLFW standard cursor and sets it on the game window. Later calls reuse
 * it whatever shape they pass, until destroyCursor frees it and clears the handle.
 */
package net.selvotro.feather;

import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

public class CursorUtil {
    private static long cursorHandle;

    public static void setStandardCursor(int shape) {
        if (cursorHandle == 0L) {
            cursorHandle = GLFW.glfwCreateStandardCursor(shape);
        }
        GLFW.glfwSetCursor(class_310.method_1551().method_22683().method_4490(), cursorHandle);
    }

    public static void destroyCursor() {
        if (cursorHandle != 0L) {
            GLFW.glfwDestroyCursor(cursorHandle);
            cursorHandle = 0L;
        }
    }
}
