/*
 * Turns off the ImmediatelyFast mod's HUD batching at runtime, only when that mod is loaded.
 * applyCompat hooks a login listener so that disableHudBatching runs on each login.
 * disableHudBatching finds the mod's classes by name through ClassAccessor and writes false into
 * the hud_batching boolean of the mod's config object.
 */
package net.selvotro.feather;

import net.fabricmc.loader.api.FabricLoader;

public class ImmediatelyFastCompat {

    /**
     * Resolved once when the class initializes, so every later check reuses the loader's answer
     * from that moment.
     */
    private static final boolean immediatelyFastLoaded = FabricLoader.getInstance().isModLoaded("immediatelyfast");

    public static boolean isLoaded() {
        return immediatelyFastLoaded;
    }

    public static void applyCompat() {
        if (immediatelyFastLoaded) {
            // Registered only when the mod is present, so nothing is hooked otherwise; the
            // listener ignores its three arguments.
            LoginListener.loginListeners.register((p, c, h) -> {
                disableHudBatching();
            });
        }
    }

    public static void disableHudBatching() {
        if (immediatelyFastLoaded) {
            Loggers.LOGGER.info("Detected ImmediatelyFast! Disabling HUD Batching incompatibility...");
            ClassAccessor<Object> iffClass = ClassAccessor
                    .forClass("net.raphimc.immediatelyfast.ImmediatelyFast", "", false);
            ClassAccessor<Object> iffRuntimeConfigClass = ClassAccessor
                    .forClass("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastRuntimeConfig", "", false);
            ClassAccessor<Object> iffConfigClass = ClassAccessor
                    .forClass("net.raphimc.immediatelyfast.feature.core.ImmediatelyFastConfig", "", false);

            // Prefer the runtime config class when it is present
            String configFieldName;
            ClassAccessor<Object> configFieldOwner;
            if (iffRuntimeConfigClass.getType() != null) {
                // The field name is chosen together with its owner class, so the name and type
                // passed to the accessor below always match each other.
                configFieldName = "runtimeConfig";
                configFieldOwner = iffRuntimeConfigClass;
            } else {
                configFieldName = "config";
                configFieldOwner = iffConfigClass;
            }

            ObjectFieldAccessor<Object> objectFieldAccessor = new ObjectFieldAccessor<>(null, iffClass,
                    configFieldOwner, configFieldName, "", false);
            FieldAccessor<Object, Boolean> hudBatchingField = objectFieldAccessor.asBooleanField("hud_batching", "",
                    false);
            hudBatchingField.set(false);
        }
    }

}
