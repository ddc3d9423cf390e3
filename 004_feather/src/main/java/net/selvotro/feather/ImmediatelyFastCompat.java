/*
 * Checks once, at class load, whether the immediatelyfast mod is present. When it is, reflection
 * sets that mod's hud_batching option to false. This happens either at once through
 * applyHudBatchingFix, or on each login after registerHudBatchingFix has hooked LoginListener.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public class ImmediatelyFastCompat {

    private static final Logger logger = DevLog.getLogger("ImmediatelyFastMod");

    private static final boolean immediatelyFastLoaded = FabricLoader.getInstance().isModLoaded("immediatelyfast");

    public static boolean isImmediatelyFastLoaded() {
        return immediatelyFastLoaded;
    }

    public static void registerHudBatchingFix() {
        if (immediatelyFastLoaded) {
            // The listener is registered only when the mod is loaded, and it reapplies the fix on
            // every login event, not just the first.
            LoginListener.LOGIN_EVENT.register((player, name, value) -> applyHudBatchingFix());
        }
    }

    public static void applyHudBatchingFix() {
        if (immediatelyFastLoaded) {
            logger.info("Detected ImmediatelyFast! Disabling HUD Batching incompatibility...");

            ReflectionClass immediatelyFast = ReflectionClass.findClass("net.raphimc.immediatelyfast.ImmediatelyFast", "", false);
            
            String fieldName;
            ReflectionClass owner;
            
            ReflectionClass runtimeConfig = ReflectionClass.findClass("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastRuntimeConfig", "", false);
            ReflectionClass config = ReflectionClass.findClass("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastConfig", "", false);
            
            // The runtime config class wins whenever it can be found. Otherwise the field named
            // config on ImmediatelyFastConfig is used.
            if (runtimeConfig.getClazz() != null) {
                 fieldName = "runtimeConfig";
                 owner = runtimeConfig;
            } else {
                 fieldName = "config";
                 owner = config;
            }

            ReflectionField configField = new ReflectionField(null, immediatelyFast, owner, fieldName, "", false);
            
            // The chosen config object's hud_batching boolean is set to false.
            configField.asBooleanField("hud_batching", "", false).setValue(false);
        }
    }
}
