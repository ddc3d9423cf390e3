/*
 * Caches, once at class load, whether Fabric reports the "servercountryflags" mod as loaded.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class CountryFlagsCheck {

    private static final boolean installed = FabricLoader.getInstance().isModLoaded("servercountryflags");
    public static boolean isInstalled() {
        return installed;
    }

}
