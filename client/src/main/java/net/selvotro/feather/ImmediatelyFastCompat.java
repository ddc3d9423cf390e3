/*
 * Detects once, at class load, whether the immediatelyfast mod is loaded, and if it is, turns off
 * that mod's hud_batching setting through reflection. registerCallbacks hooks that switch onto
 * every login event, and disableHudBatching can also be called directly; both do nothing when the
 * mod is absent. The switch finds the mod's main class and its config class, reads the config
 * object from a field on the main class, and writes false into its hud_batching boolean.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

import org.apache.logging.log4j.Logger;

public class ImmediatelyFastCompat {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("ImmediatelyFastMod");
    /**
     * Computed in the static block from the Fabric loader, so later checks are a plain field read
     * and never change within a session.
     */
    private static final boolean IMMEDIATELY_FAST_LOADED;

    static {
        IMMEDIATELY_FAST_LOADED = FabricLoader.getInstance().isModLoaded("immediatelyfast");
    }

    public static boolean isImmediatelyFastLoaded() {
        return IMMEDIATELY_FAST_LOADED;
    }

    public static void registerCallbacks() {
        if (IMMEDIATELY_FAST_LOADED) {
            // The three listener arguments are ignored, and each login runs the switch again.
            LoginListener.EVENT.register((LoginListener) (first, second, third) -> disableHudBatching());
        }
    }

    public static void disableHudBatching() {
        if (IMMEDIATELY_FAST_LOADED) {
            LOGGER.info("Detected ImmediatelyFast! Disabling HUD Batching incompatibility...");
            // With an empty second name, find's fallback lookup returns nothing, so each class is
            // tried under one name only. A missing class still yields a wrapper holding null,
            // which is why the next check compares getJavaClass() with null.
            ReflectionClass immediatelyFastClass = ReflectionClass.find("net.raphimc.immediatelyfast.ImmediatelyFast", "", false);
            ReflectionClass modernConfigClass = ReflectionClass.find("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastRuntimeConfig", "", false);
            ReflectionClass legacyConfigClass = ReflectionClass.find("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastConfig", "", false);
            String configName;
            ReflectionClass configClass;
            // Newer versions keep the settings in a runtime config, older ones in a plain config
            if (modernConfigClass.getJavaClass() != null) {
                configName = "runtimeConfig";
                configClass = modernConfigClass;
            } else {
                configName = "config";
                configClass = legacyConfigClass;
            }

            // The field name must match the chosen config class: runtimeConfig goes with the
            // runtime class, and config goes with the older one.
            FieldAccessor runtimeConfig = new FieldAccessor(null, immediatelyFastClass, configClass, configName, "", false);
            BooleanFieldAccessor hudBatchingField = runtimeConfig.getDeclaredField("hud_batching", "", false);
            hudBatchingField.setBooleanValue(false);
        }
    }
}
