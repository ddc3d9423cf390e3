/*
 * Reports whether the better-trim-tooltips mod is loaded; Fabric Loader is asked once, when the
 * class initializes, and the answer is cached.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class TrimTooltipsCompat {
    private static final boolean trimTooltipsLoaded = FabricLoader.getInstance().isModLoaded("better-trim-tooltips");

    public static boolean isEnabled() {
        return trimTooltipsLoaded;
    }
}
