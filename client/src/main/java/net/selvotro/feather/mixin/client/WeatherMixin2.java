/*
 * Overrides the fourth float argument of method_62307 in class_9975 with a value from the weather
 * changer module before the method uses it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.WeatherChangerModule;
import net.minecraft.class_9975;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_9975.class)
public abstract class WeatherMixin2 {

    @Unique
    private static final ValueHolder<WeatherChangerModule> feather$weatherChanger = ModuleRegistry2.lazy(WeatherChangerModule.class);

    /**
     * ordinal = 3 counts only float parameters, so this picks the fourth float argument whatever
     * parameters of other types come between.
     */
    @ModifyVariable(method = "method_62307", at = @At("HEAD"), argsOnly = true, ordinal = 3)
    private float feather$modifyRainBrightness(float f) {
        net.selvotro.feather.WeatherChangerModule weatherChanger = feather$weatherChanger.getValue();
        // With the module enabled and a non-default weather chosen, the value is forced to 1.0 for
        // thunder and 0.0 for anything else. Default weather or a disabled module leaves the
        // original value.
        if (weatherChanger.isEnabled3()) {
            if (!weatherChanger.isDefaultWeather()) {
                return weatherChanger.isThunder() ? 1.0f : 0.0f;
            }
        }
        return f;
    }
}
