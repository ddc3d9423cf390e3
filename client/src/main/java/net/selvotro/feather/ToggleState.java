/*
 * Global flag, enabled by default; volatile so a write from one thread is seen by readers on
 * others.
 */
package net.selvotro.feather;

public final class ToggleState {
    private static volatile boolean enabled = true;
    private ToggleState() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
