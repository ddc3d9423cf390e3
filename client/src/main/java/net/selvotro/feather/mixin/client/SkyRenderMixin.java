/*
 * Overrides the third float parameter of method_62307 on class_9975 before the method body runs,
 * based on WeatherChangerModule's forced weather.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_9975.class)
public class SkyRenderMixin {

  @Unique
  private static final Provider<WeatherChangerModule> skyConfigRef = GuiceServices.getProvider(WeatherChangerModule.class);

  @ModifyVariable(
      method = "method_62307",
      at = @At(value = "HEAD"),
      argsOnly = true,
      ordinal = 2
  )
  private float modifySunMoonBrightness(float brightness) {
    WeatherChangerModule weather = skyConfigRef.get();

    // With the module unloaded or on default weather the value passes through unchanged; forced
    // thunder gives 1 and any other forced weather 0.
    if (weather.isLoaded() && !weather.isDefaultWeather()) {
      // Forced weather: full brightness for thunder, none otherwise
      brightness = weather.isThunder() ? 1F : 0F;
    }

    return brightness;
  }
}
