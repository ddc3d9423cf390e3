package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.com.google.inject.Singleton;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_2246;
import net.minecraft.class_4184;

/**
 * This module scales fog distances, sets the fog density of water and lava
 * and can prevent the fog of blindness and darkness.
 */
@Singleton
@ModuleDef(type = ModuleType.CUSTOM_FOG, info = @ModuleInfo(nameKey = "feather.modulename.customfog",
										 iconUrl = "https://assets.modcdn.example/game/mods/customfog.svg",
										 descriptionKey = "feather.moduledescription.customfog",
										 tags = {}))
public class CustomFogModule extends ToggleableModule<CustomFogModule.CustomFogSettings> {

	/**
	 * The fog distance under water, derived from the water fog density.
	 */
	private float waterFogDensity;
	/**
	 * The fog distance in lava, derived from the lava fog density.
	 */
	private float lavaFogDensity;

	// Registers the water and lava fog hook. A null result leaves the block's fog density to the
	// game.
	@Override
	public void update2() {
		// Handle water/lava fog density overrides with the event
		FogDensityHooks.FOG_DENSITY.register((block, fogDensity) -> {
			// Cached densities are still computed while the module is unloaded, so this check
			// alone keeps them from applying.
			if (!isLoaded()) {
				return null;
			}
			// Each medium is overridden only while its own toggle is on. Any other block gets
			// null.
			if (this.context.water && block == net.minecraft.class_2246.field_10382) {
				return waterFogDensity;
			} else if (this.context.lava && block == net.minecraft.class_2246.field_10164) {
				return lavaFogDensity;
			} else {
				return null;
			}
		});
	}

	@Override
	public void onTick() {
		// The hook reads these cached values, so a changed density setting takes effect from the
		// next tick.
		waterFogDensity = percentToFogDistance(context.fogDensityWater);
		lavaFogDensity = percentToFogDistance(context.fogDensityLava);
	}

	public float modifyFogDistance(float distance) {
		if (!isLoaded()) {
			return distance;
		}
		// Scales the fog distance by the multiplier, e.g. 192 * 1.5 = 288.
		return (float) (distance * context.fogDistMult);
	}

	// Scales the fog start distance only when the override toggle is on, e.g. 64 * 0.8 = 51.2.
	public float modifyFogMinDistance(float distance) {
		// Return the distance as is if the override is not enabled
		if (!isLoaded() || !context.fogMinDistOverride) {
			return distance;
		}
		// Negative distances are passed through unchanged
		if (distance < 0.0f) {
			return distance;
		}
		return (float) (distance * context.fogMinDistMult);
	}

	// Returns true only when the module is loaded, noFog is on and the camera entity is a
	// class_1309. If either effect is present, blockBlindnessAndDarkness must also be on. It also
	// returns true when neither effect is present.
	public boolean shouldIgnoreBlindness(class_4184 camera) {
		if (!isLoaded()) {
			return false;
		}
		if (!context.noFog) {
			return false;
		}
		// Camera entities that are not class_1309 cannot carry these effects, so they are never
		// ignored.
		if (!(camera.method_19331() instanceof class_1309)) {
			return false;
		}
		class_1309 livingEntity = (class_1309) camera.method_19331();
		boolean hasBlindness = livingEntity.method_6059(class_1294.field_5919);

		// Cancel blindness and darkness depending on the user's preferences
		if (
			(livingEntity.method_6059(class_1294.field_38092) || hasBlindness)
				&& !context.blockBlindnessAndDarkness
		) {
			return false;
		}
		return true;
	}

	/**
	 * @param fogDensity the fog density in the range of [0, 100]
	 * @return the render distance in the close range [0.0, 490.0]
	 */
	private static float percentToFogDistance(int fogDensity) {
		// Density 0 gives 490, 30 gives 70 * 4.9 = 343, and 100 gives 0. Inputs outside [0, 100]
		// give values above 490 or below 0.
		return (100 - fogDensity) * 490.0f / 100.0f;
	}

	@SuppressWarnings("unused")
	public static class CustomFogSettings extends ModuleConfig {

		@Order(0)
		public NamedEntry generalCategory = new NamedEntry("feather.titles.general");
		@Setting(key = "noFog", nameKey = "feather.modules.customfog.nofog", defaultValue = "false", order = @Order(1))
		public boolean noFog;
		@Setting(key = "blockBlindnessAndDarkness", dependsOn = @Dependency(key = "noFog"), nameKey = "feather.modules.customfog.blockBlindnessAndDarkness", defaultValue = "false", order = @Order(2))
		public boolean blockBlindnessAndDarkness;

		@DoubleRange(value = 4)
		@Setting(key = "fogDistMult", nameKey = "feather.modules.customfog.fogDistMult", defaultValue = "1", order = @Order(3))
		public double fogDistMult;

		@Setting(key = "fogMinDistOverride1", order = @Order(4), nameKey = "feather.modules.customfog.fogMinDistOverride", defaultValue = "false")
		public boolean fogMinDistOverride;
		@DoubleRange(value = 1)
		@Setting(key = "fogMinDistMult1", dependsOn = @Dependency(key = "fogMinDistOverride"), order = @Order(5), nameKey = "feather.modules.customfog.fogMinDistMult", defaultValue = "0.8")
		public double fogMinDistMult;

		@Setting(key = "overrideFogColor", order = @Order(6), nameKey = "feather.modules.customfog.overrideFogColor", defaultValue = "false")
		public boolean overrideFogColor;
		@Setting(key = "fogColor", dependsOn = @Dependency(key = "overrideFogColor"), order = @Order(7), nameKey = "feather.modules.customfog.fogColor", defaultValue = "255/255/255")
		public Color fogColor;

		@Order(50)
		public NamedEntry waterAndLavaCategory = new NamedEntry("feather.titles.clearwaterandlava");
		@Setting(key = "water", order = @Order(51), nameKey = "feather.modules.customfog.water", defaultValue = "true")
		public boolean water;
		/**
		 * Passed to percentToFogDistance on every tick, which expects a value in [0, 100].
		 */
		@Setting(key = "fogDensityWater", order = @Order(52), dependsOn = @Dependency(key = "water"), nameKey = "feather.modules.customfog.fogdensity")
		@IntRange
		public int fogDensityWater;
		@Setting(key = "lava", order = @Order(53), nameKey = "feather.modules.customfog.lava")
		public boolean lava;
		@IntRange
		@Setting(key = "fogDensityLava", order = @Order(54), dependsOn = @Dependency(key = "lava"), nameKey = "feather.modules.customfog.fogdensity")
		public int fogDensityLava;

	}

}
