/*
 * Maps the two GLFW key action codes, 0 for release and 1 for press, to enum constants and back.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public enum KeyAction {
    RELEASE(0),
    PRESS(1),
    ;

    private static final KeyAction[] VALUES = values();

    private final int glfwCode;

    KeyAction(int glfwCode) {
        this.glfwCode = glfwCode;
    }

    public int getGlfwCode() {
        return this.glfwCode;
    }

    /**
     * Scans the cached VALUES array, and any other code, such as GLFW's repeat, yields null.
     */
    public static @Nullable KeyAction fromGlfw(int glfwCode) {
        for (KeyAction action : VALUES) {
            if (action.glfwCode == glfwCode) {
                return action;
            }
        }
        return null;
    }
}
