/*
 * Process-wide switch, initially true; volatile, so writes from any thread reach readers.
 */
package net.selvotro.feather;

public final class GlobalEnabledFlag {

    private static volatile boolean enabled = true;

    private GlobalEnabledFlag() {}

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
