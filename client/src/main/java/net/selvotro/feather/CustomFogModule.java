/*
 * Changes fog for the camera: a density listener registered in initialize swaps in precomputed
 * densities for water and lava, the scale methods multiply fog distances, and shouldDisableFog
 * decides whether fog is removed. onReload converts the percent settings in config into the two
 * density fields the listener reads, so density changes reach the listener only once onReload has
 * run. Every entry point first checks the module's enabled state and otherwise leaves the game's
 * behaviour unchanged.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_4184;

@Singleton
@ThemeBinding(primaryType = ModuleType.CUSTOM_FOG, secondaryType = @ModuleInfo2(translationKey = "wish.modulename.customfog", iconUrl = "https://assets.client.example/assets/game/mods/customfog.svg", description = "wish.moduledescription.customfog", dependencies = {}))
public class CustomFogModule extends ModBase<CustomFogModule.CustomFogSettings> {
    // Water density cached for the listener; a fogDensityWater of 20 stores (100 - 20) * 490 / 100
    // = 392.
    private float blockFogDensity;
    private float lavaFogDensity;

    @Override
    public void initialize() {
        // Returning null leaves the density unchanged. A value replaces it only for the two blocks
        // gated by the water and lava settings.
        FogDensityHooks.FOG_DENSITY.register((FogDensityHooks.FogDensityListener) (block, density) -> {
            // When the module is disabled, null keeps the game's own density for every block.
            if (!this.isEnabled3()) return null;
            if (this.config.water && block == class_2246.field_10382) {
                return blockFogDensity;
            } else if (this.config.lava && block == class_2246.field_10164) {
                return lavaFogDensity;
            }
            return null;
        });
    }

    // The densities are computed here rather than per callback. Until this first runs, both fields
    // are 0.
    @Override
    public void onReload() {
        this.blockFogDensity = percentToFogDensity(this.config.fogDensityWater);
        this.lavaFogDensity = percentToFogDensity(this.config.fogDensityLava);
    }

    // At the default multiplier of 1 the distance is unchanged. Settings cap it at 4.
    public float scaleFogDistance(float originalValue) {
        if (!this.isEnabled3()) return originalValue;
        // With a multiplier of 2.5, a distance of 64 becomes 160.
        double mod = this.config.fogDistMult;
        return (float) (originalValue * mod);
    }

    public float scaleMinFogDistance(float originalValue) {
        // Scaling needs both the module enabled and fogMinDistOverride on; otherwise the input is
        // returned as is.
        if (!this.isEnabled() || !this.config.fogMinDistOverride) return originalValue;
        // Negative distances pass through unscaled.
        if (originalValue < 0) {
            return originalValue;
        }
        // At the default 0.8, a start of 10 becomes 8; the multiplier's cap of 1 means a
        // non-negative start never moves further out.
        return (float) (originalValue * this.config.fogMinDistMult);
    }

    // Only applies with noFog on and a living camera entity. Fog is removed when that entity has
    // neither effect, or always when blockBlindnessAndDarkness is set.
    public boolean shouldDisableFog(class_4184 camera) {
        if (!this.isEnabled3()) return false;
        if (!this.config.noFog) return false;

        class_1297 cameraEntity = camera.method_19331();
        // instanceof is false for null as well, so a missing or non-living camera entity keeps the
        // fog.
        if (!(cameraEntity instanceof class_1309 livingEntity)) {
            return false;
        }
        boolean hasBlindness = livingEntity.method_6059(class_1294.field_5919);
        boolean hasDarkness = livingEntity.method_6059(class_1294.field_38092);

        // Trace: with blindness present and blockBlindnessAndDarkness off, the condition is false
        // and fog stays; turning the flag on makes it true.
        if ((!hasDarkness && !hasBlindness) || this.config.blockBlindnessAndDarkness) {
            return true;
        }

        return false;
    }

    // The mapping is linear and falling: 0% gives 490, 50% gives 245 and 100% gives 0. Values
    // above 100 give negative results.
    private static float percentToFogDensity(int percentage) {
        // The arithmetic is done in float, so 30% gives 70 * 490 / 100 = 343 exactly.
        return (100 - percentage) * 490f / 100f;
    }


    // The module reads these settings directly; the two int densities reach the fog hook only
    // through onReload.
    public static class CustomFogSettings extends ModuleConfig {
        @Order(value = 0)
        public ModDescriptor generalTitle = new ModDescriptor("wish.titles.general");

        @SettingInfo(key = "noFog", translationKey = "wish.modules.customfog.nofog", defaultValue = "false", order = @Order(value = 1))
        public boolean noFog;

        /**
         * Read only after the noFog check passes, so it has no effect while noFog is off.
         */
        @SettingInfo(key = "blockBlindnessAndDarkness", translationKey = "wish.modules.customfog.blockBlindnessAndDarkness", dependsOn = @Dependency(key = "noFog"), defaultValue = "false", order = @Order(value = 2))
        public boolean blockBlindnessAndDarkness;

        @SettingInfo(key = "fogDistMult", translationKey = "wish.modules.customfog.fogDistMult", defaultValue = "1", order = @Order(value = 3))
        @Range(max = 4)
        public double fogDistMult;

        @SettingInfo(key = "fogMinDistOverride1", translationKey = "wish.modules.customfog.fogMinDistOverride", defaultValue = "false", order = @Order(value = 4))
        public boolean fogMinDistOverride;

        @SettingInfo(key = "fogMinDistMult1", translationKey = "wish.modules.customfog.fogMinDistMult", defaultValue = "0.8", dependsOn = @Dependency(key = "fogMinDistOverride"), order = @Order(value = 5))
        @Range(max = 1)
        public double fogMinDistMult;

        @SettingInfo(key = "overrideFogColor", translationKey = "wish.modules.customfog.overrideFogColor", defaultValue = "false", order = @Order(value = 6))
        public boolean overrideFogColor;

        @SettingInfo(key = "fogColor", translationKey = "wish.modules.customfog.fogColor", defaultValue = "255/255/255", dependsOn = @Dependency(key = "overrideFogColor"), order = @Order(value = 7))
        public Color fogColor;

        @Order(value = 50)
        public ModDescriptor waterAndLavaTitle = new ModDescriptor("wish.titles.clearwaterandlava");

        @SettingInfo(key = "water", translationKey = "wish.modules.customfog.water", defaultValue = "true", order = @Order(value = 51))
        public boolean water;

        /**
         * No defaultValue is given here, unlike the other settings.
         */
        @SettingInfo(key = "fogDensityWater", translationKey = "wish.modules.customfog.fogdensity", dependsOn = @Dependency(key = "water"), order = @Order(value = 52))
        @FieldLayout
        public int fogDensityWater;

        @SettingInfo(key = "lava", translationKey = "wish.modules.customfog.lava", order = @Order(value = 53))
        public boolean lava;

        @SettingInfo(key = "fogDensityLava", translationKey = "wish.modules.customfog.fogdensity", dependsOn = @Dependency(key = "lava"), order = @Order(value = 54))
        @FieldLayout
        public int fogDensityLava;
    }
}
