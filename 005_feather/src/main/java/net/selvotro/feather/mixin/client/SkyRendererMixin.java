/*
 * Overrides the third float parameter of renderSunMoonAndStars with 1.0 or 0.0 from SkyFeature's
 * sun visibility while the feature is enabled and not overridden.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.SkyFeature;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_9975.class)
public class SkyRendererMixin {

    @Unique
    private static final LazyInstance<SkyFeature> skyFeature = LazyInstance.of(SkyFeature.class);

    @ModifyVariable(method = "renderSunMoonAndStars", at = @At("HEAD"), ordinal = 2, argsOnly = true)
    private float modifySunVisibility(float value) {
        SkyFeature feature = skyFeature.get();

        // A disabled feature or an overridden sun leaves the game's value as passed.
        if (!feature.isEnabled() || feature.isSunOverridden()) {
            return value;
        }

        return feature.isSunVisible() ? 1.0f : 0.0f;
    }

}
