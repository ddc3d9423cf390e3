/*
 * Keeps one static flag saying whether the gui is visible; it starts false and is changed through
 * static methods.
 */
package net.selvotro.feather;

/**
 * Whether the gui is visible.
 */
public final class GuiVisibility {

    /**
     * Private, so the class is never instantiated and the flag is reached only through its static
     * methods.
     */
    private GuiVisibility() {
    }

    private static boolean visible = false;

    public static void setVisible(boolean visible) {
        GuiVisibility.visible = visible;
    }

    public static boolean isVisible() {
        return visible;
    }
}
