/*
 * Asks Fabric once, at class initialization, whether better-trim-tooltips is loaded, and caches
 * the answer.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class BetterTrimTooltipsCompat {

    private static final boolean betterTrimTooltipsLoaded = FabricLoader.getInstance().isModLoaded("better-trim-tooltips");

    public static boolean isLoaded() {
        return betterTrimTooltipsLoaded;
    }
}
