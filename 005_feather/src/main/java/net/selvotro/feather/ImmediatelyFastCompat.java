/*
 * Checks once, when the class initialises, whether a specific other mod is loaded, and if it is,
 * turns off that mod's HUD batching flag by reflection. registerCompatibility hooks the HUD render
 * event, so disableHudBatching runs, and logs its message, on every HUD render rather than once.
 * Neither method does anything when the mod is absent.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

/**
 * This class provides basic support for ImmediatelyFast.
 */
public class ImmediatelyFastCompat {
    private static final boolean immediatelyFastLoaded =
        FabricLoader.getInstance().isModLoaded("immediatelyfast");

    /**
     * Checks whether ImmediatelyFast is loaded.
     *
     * @return   true if ImmediatelyFast is loaded,
     *           false otherwise
     */
    public static boolean isImmediatelyFastLoaded() {
        return ImmediatelyFastCompat.immediatelyFastLoaded;
    }

    /**
     * This function registers a callback that disables HUD batching.
     */
    public static void registerCompatibility() {
        if (ImmediatelyFastCompat.immediatelyFastLoaded) {
            HudRenderEvent.hud.register((context, name, tickDelta) -> disableHudBatching());
        }
    }

    /**
     * This function disables hud batching.
     */
    public static void disableHudBatching() {
        if (ImmediatelyFastCompat.immediatelyFastLoaded) {
            FeatherMod.logger.info("Detected ImmediatelyFast! Disabling HUD Batching incompatibility...");

            var imf = ClassHandle.forName("net.raphimc.immediatelyfast.ImmediatelyFast", "", false);
            var configRuntime = ClassHandle.forName("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastRuntimeConfig", "", false);
            var configFallback = ClassHandle.forName("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastConfig", "", false);

            String name;
            ClassHandle type;
            // The runtime config class is preferred when it resolves; otherwise the field named
            // config on the fallback config class is used.
            if (configRuntime.getTarget() != null) {
                name = "runtimeConfig";
                type = configRuntime;
            } else {
                name = "config";
                type = configFallback;
            }

            // Reads the chosen config field from the main class, then reads its hud_batching
            // field, and writes false into it.
            new FieldAccessor(null, imf, type, name, "", false)
                .field("hud_batching", "", false)
                .set(false);
        }
    }
}
