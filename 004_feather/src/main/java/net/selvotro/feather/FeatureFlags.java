/*
 * Keeps one static set of enabled feature-flag names: enable adds, disable removes and isEnabled
 * tests membership, so adding a flag twice changes nothing and a name that was never added reads
 * as disabled.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

public class FeatureFlags {
    public static final String MOD_KEYBIND = "modKeybind";
    public static final String HIDE_SPONSORED = "hideSponsored";

    private static final Set<String> enabledFlags = new HashSet<>();

    public static void enable(String flag) {
        enabledFlags.add(flag);
    }

    public static void disable(String flag) {
        enabledFlags.remove(flag);
    }

    public static boolean isEnabled(String flag) {
        return enabledFlags.contains(flag);
    }
}
