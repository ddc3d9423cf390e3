/*
 * Lets WeatherChangerModule override the rain level and falling colour that class_9976 reads. Each
 * wrapper returns the module's value when it applies and otherwise makes the wrapped call
 * unchanged.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_1937;
import net.minecraft.class_638;
import net.minecraft.class_9976;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_9976.class)
public abstract class WeatherMixin {

  @Unique
  private static final ValueHolder<WeatherChangerModule> feather$weatherChanger = ModuleRegistry2.lazy(WeatherChangerModule.class);

  @WrapOperation(method = "method_62315(Lnet/minecraft/class_1937;IFLnet/minecraft/class_243;Lnet/minecraft/class_12077;)V", at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_1937;method_8430(F)F"
  ))
  private float feather$overrideRainLevel(
          class_1937 instance,
          float v,
          Operation<Float> original
  ) {
    WeatherChangerModule weatherChanger = feather$weatherChanger.getValue();
    // With non-default weather, the rain level is forced to the ends of its range, 1.0 for rain or
    // thunder and 0.0 otherwise, whatever v is.
    if (weatherChanger.isEnabled3() && !weatherChanger.isDefaultWeather()) {
      return weatherChanger.isRainOrThunder() ? 1.0F : 0.0F;
    }

    return original.call(instance, v);
  }

  /**
   * Repeats the override above for the class_638 call in method_62319; it needs its own wrapper
   * because the call target differs.
   */
  @WrapOperation(method = "method_62319", at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_638;method_8430(F)F"
  ))
  private float feather$overrideClientRainLevel(
          class_638 instance,
          float v,
          Operation<Float> original
  ) {
    WeatherChangerModule weatherChanger = feather$weatherChanger.getValue();
    if (weatherChanger.isEnabled3() && !weatherChanger.isDefaultWeather()) {
      return weatherChanger.isRainOrThunder() ? 1.0F : 0.0F;
    }

    return original.call(instance, v);
  }

  @WrapOperation(method = "method_62318", at = @At(
          value = "INVOKE",
          target = "Lnet/minecraft/class_9848;method_61317(F)I"
  ))
  private int feather$overrideWeatherColor(
          float alpha,
          Operation<Integer> original
  ) {
    WeatherChangerModule weatherChanger = feather$weatherChanger.getValue();
    // Unlike the rain wrappers, this check allows for a null module and ignores isDefaultWeather.
    if(weatherChanger != null && weatherChanger.isEnabled3()) {
      // The alpha argument is ignored whenever the configured fallingColor is returned.
      return weatherChanger.getConfig().fallingColor.getRGB();
    }

    return original.call(alpha);
  }
}
