/*
 * Changes fog through a fog-density hook and through scaling methods that rendering code can call
 * with its own values. The hook returns the cached waterFogDistance or lavaFogDistance when the
 * block at the camera is class_2246.field_10382 or class_2246.field_10164 and the matching toggle
 * is on, and null in every other case. onConfigChanged fills those caches from the density
 * percentages, so until it first runs they hold 0. scaleFogDistance and scaleFogMinDistance
 * multiply the values passed in, and shouldDisableFog decides from the camera entity's effects.
 * All three return the input, or false, while the module is disabled.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_4184;

@Singleton
@ModuleDescriptor(
    type = ModuleType.CUSTOM_FOG,
    info = @ModuleInfo2(
        name = "feather.modulename.customfog",
        iconUrl = "https://assets.modcdn.example/game/mods/customfog.svg",
        description = "feather.moduledescription.customfog",
        categories = {}
    )
)
public class CustomFogModule extends Module<CustomFogModule.CustomFogSettings> {

    private float waterFogDistance;
    private float lavaFogDistance;

    @Override
    public void registerListeners() {
        FogDensityHooks.fogDensityEvent.register((blockAtCamera, originalResult) -> {
            if (!isEnabled()) {
                return null;
            }

            // Water is checked first, and each branch needs both its toggle and an exact block
            // match.
            if (settings.water && blockAtCamera == class_2246.field_10382) {
                return waterFogDistance;
            }
            if (settings.lava && blockAtCamera == class_2246.field_10164) {
                return lavaFogDistance;
            }

            return null;
        });
    }

    @Override
    public void onConfigChanged() {
        // Precomputed here so the hook only returns stored floats instead of recomputing them.
        waterFogDistance = densityToDistance(settings.fogDensityWater);
        lavaFogDistance = densityToDistance(settings.fogDensityLava);
    }

    public float scaleFogDistance(final float farPlaneDistance) {
        if (!isEnabled()) {
            return farPlaneDistance;
        }
        // With the module on, the far distance is always multiplied: 192 × 0.5 gives 96, and the
        // default 1 leaves it unchanged.
        return (float) (farPlaneDistance * settings.fogDistMult);
    }

    public float scaleFogMinDistance(final float fogStart) {
        if (!isEnabled()) {
            return fogStart;
        }

        if (!settings.fogMinDistOverride) {
            return fogStart;
        }
        // Negative starts pass through unscaled, so -8 stays -8 instead of becoming -6.4 at
        // multiplier 0.8.
        if (fogStart < 0) {
            return fogStart;
        }
        // A start of 100 with the default 0.8 becomes 80. With @Range max 1, this can only pull
        // the start closer.
        return (float) (fogStart * settings.fogMinDistMult);
    }

    public boolean shouldDisableFog(class_4184 camera) {
        // If the mod isn't enabled, don't touch fog
        if (!isEnabled()) {
            return false;
        }

        if (!settings.noFog) {
            return false;
        }

        // instanceof is also false for null, so a missing camera entity keeps the fog.
        if (!(camera.method_19331() instanceof class_1309)) {
            return false;
        }

        class_1309 cameraEntityAsLivingEntity = (class_1309) camera.method_19331();
        final boolean hasBlindness = cameraEntityAsLivingEntity.method_6059(class_1294.field_5919);
        // With neither effect present, the fog is removed outright.
        if (!cameraEntityAsLivingEntity.method_6059(class_1294.field_38092) && !hasBlindness) {
            return true;
        }

        // Under blindness or darkness, only disable the fog if those are blocked
        return settings.blockBlindnessAndDarkness;
    }

    // Maps a density percentage to a fog distance
    private static float densityToDistance(int density) {
        // Linear from 490 at 0 down to 0 at 100: density 50 gives 245 and density 80 gives 98.
        return (100 - density) * 490f / 100f;
    }

    public static class CustomFogSettings extends ModuleConfig2 {

        @Order(value = 0)
        public ModInfo title = new ModInfo("feather.titles.general");

        @Option(
            key = "noFog",
            label = "feather.modules.customfog.nofog",
            defaultValue = "false",
            order = @Order(value = 1)
        )
        public boolean noFog;

        /**
         * Offered only with noFog on. shouldDisableFog returns it whenever either effect is
         * active.
         */
        @Option(
            key = "blockBlindnessAndDarkness",
            label = "feather.modules.customfog.blockBlindnessAndDarkness",
            dependsOn = @DependsOn(key = "noFog"),
            defaultValue = "false",
            order = @Order(value = 2)
        )
        public boolean blockBlindnessAndDarkness;

        @Option(
            key = "fogDistMult",
            label = "feather.modules.customfog.fogDistMult",
            defaultValue = "1",
            order = @Order(value = 3)
        )
        @Range(max = 4)
        public double fogDistMult;

        @Option(
            key = "fogMinDistOverride1",
            label = "feather.modules.customfog.fogMinDistOverride",
            defaultValue = "false",
            order = @Order(value = 4)
        )
        public boolean fogMinDistOverride;

        @Option(
            key = "fogMinDistMult1",
            label = "feather.modules.customfog.fogMinDistMult",
            defaultValue = "0.8",
            dependsOn = @DependsOn(key = "fogMinDistOverride"),
            order = @Order(value = 5)
        )
        @Range(max = 1)
        public double fogMinDistMult;

        @Option(
            key = "overrideFogColor",
            label = "feather.modules.customfog.overrideFogColor",
            defaultValue = "false",
            order = @Order(value = 6)
        )
        public boolean overrideFogColor;

        @Option(
            key = "fogColor",
            label = "feather.modules.customfog.fogColor",
            defaultValue = "255/255/255",
            dependsOn = @DependsOn(key = "overrideFogColor"),
            order = @Order(value = 7)
        )
        public Color fogColor;

        @Order(value = 50)
        public ModInfo title2 = new ModInfo("feather.titles.clearwaterandlava");

        @Option(
            key = "water",
            label = "feather.modules.customfog.water",
            defaultValue = "true",
            order = @Order(value = 51)
        )
        public boolean water;

        @Option(
            key = "fogDensityWater",
            label = "feather.modules.customfog.fogdensity",
            dependsOn = @DependsOn(key = "water"),
            order = @Order(value = 52)
        )
        @SliderRange
        public int fogDensityWater;

        @Option(
            key = "lava",
            label = "feather.modules.customfog.lava",
            order = @Order(value = 53)
        )
        public boolean lava;

        @Option(
            key = "fogDensityLava",
            label = "feather.modules.customfog.fogdensity",
            dependsOn = @DependsOn(key = "lava"),
            order = @Order(value = 54)
        )
        @SliderRange
        public int fogDensityLava;

    }
}
