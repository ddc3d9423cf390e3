/*
 * Reports whether the "servercountryflags" mod is loaded, as seen by the Fabric loader.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class ServerCountryFlags {

    /**
     * Checked once at class initialization. Later calls return that cached result.
     */
    private static final boolean loaded = FabricLoader.getInstance()
            .isModLoaded("servercountryflags");

    public static boolean isLoaded() {
        return loaded;
    }
}
