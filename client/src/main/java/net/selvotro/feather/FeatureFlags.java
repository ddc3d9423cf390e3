/*
 * Process-wide set of named string flags that any code can switch on, switch off or query; two
 * constants name known flags.
 */
package net.selvotro.feather;

import java.util.HashSet;
import java.util.Set;

public class FeatureFlags {
    public static final String MOD_KEYBIND_FLAG = "modKeybind";
    public static final String HIDE_SPONSORED_FLAG = "hideSponsored";

    private static final Set<String> flags = new HashSet<>();

    /**
     * Adding a flag that is already present, or removing one that is absent, leaves the set
     * unchanged.
     */
    public static void addFlag(String flag) {
        flags.add(flag);
    }

    public static void removeFlag(String flag) {
        flags.remove(flag);
    }

    public static boolean hasFlag(String flag) {
        return flags.contains(flag);
    }
}
