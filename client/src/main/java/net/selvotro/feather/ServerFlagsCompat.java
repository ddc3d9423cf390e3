/*
 * Reports whether the servercountryflags mod is loaded; FabricLoader is asked once, at class
 * initialization, and the answer is cached.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class ServerFlagsCompat {

    private static final boolean serverCountryFlagsLoaded = FabricLoader.getInstance().isModLoaded("servercountryflags");

    public static boolean isServerCountryFlagsLoaded() {
        return serverCountryFlagsLoaded;
    }

}
