/*
 * Overrides the third float argument of renderSunMoonAndStars at the head of the method. The
 * original value is kept while the weather module is inactive or on its default weather. Otherwise
 * it becomes 1 under thunder and 0 for any other weather.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.WeatherChangerModule;
import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.Provider2;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_9975.class)
public class SkyRenderMixin {

    @Unique
    private static final Provider2<WeatherChangerModule> skyHolder
        = ComponentRegistry2.lazyProvider(WeatherChangerModule.class);

    /**
     * ordinal = 2 with argsOnly counts only float parameters, starting from zero, so the third
     * float is the one replaced.
     */
    @ModifyVariable(
        method = "renderSunMoonAndStars",
        at = @At("HEAD"),
        ordinal = 2,
        argsOnly = true)
    private float modifySkyBrightness(float f) {

        WeatherChangerModule module = skyHolder.provide();

        if (!module.isActive())
            return f;

        if (module.isDefaultWeather())
            return f;

        return module.isThunder() ? 1F : 0F;
    }
}
