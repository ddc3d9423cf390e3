package net.selvotro.feather;

/**
 * Holds a global enabled flag, on by default.
 */
public final class ToggleState2 {

    /**
     * volatile lets a change made on one thread be seen by others without locking.
     */
    private static volatile boolean enabled = true;

    private ToggleState2() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
