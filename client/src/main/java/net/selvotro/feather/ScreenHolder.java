/*
 * Static holder for a single screen, where screenSet distinguishes a value set to null from never
 * set; setScreen marks it set, and clearScreen resets both fields.
 */
package net.selvotro.feather;

import net.minecraft.class_425;

public class ScreenHolder {
    private static boolean screenSet = false;
    private static class_425 screen = null;

    public static boolean isScreenSet() {
        return screenSet;
    }

    public static class_425 getScreen() {
        return screen;
    }

    public static void setScreen(class_425 screen) {
        ScreenHolder.screenSet = true;
        ScreenHolder.screen = screen;
    }

    public static void clearScreen() {
        ScreenHolder.screenSet = false;
        ScreenHolder.screen = null;
    }
}
