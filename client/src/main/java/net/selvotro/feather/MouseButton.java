/*
 * Maps eight mouse buttons to GLFW button codes 0 through 7; fromGlfw does a linear reverse lookup
 * over a cached values array and returns null for any code outside that range.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public enum MouseButton {
    LEFT(0),

    RIGHT(1),

    MIDDLE(2),

    BUTTON_4(3),

    BUTTON_5(4),

    BUTTON_6(5),

    BUTTON_7(6),

    BUTTON_8(7);

    private static final MouseButton[] VALUES = values();

    private final int glfwCode;

    MouseButton(int glfwCode) {
        this.glfwCode = glfwCode;
    }

    public int getGlfwCode() {
        return this.glfwCode;
    }

    @Nullable
    public static MouseButton fromGlfw(int glfwCode) {
        for (MouseButton button : VALUES) {
            if (button.glfwCode == glfwCode) {
                return button;
            }
        }

        return null;
    }
}
