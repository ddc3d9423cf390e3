/*
 * Keeps one class_425 and an active flag in static fields shared by the whole process; activate
 * sets both, and deactivate clears both, so getScreen returns null whenever the tracker is
 * inactive.
 */
package net.selvotro.feather;

import net.minecraft.class_425;

public class LoadingScreenTracker {

    private static boolean active = false;
    private static class_425 screen = null;

    public static boolean isActive() {
        return active;
    }

    public static class_425 getScreen() {
        return screen;
    }

    public static void activate(class_425 value) {
        active = true;
        screen = value;
    }

    public static void deactivate() {
        active = false;
        screen = null;
    }
}
