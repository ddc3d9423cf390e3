/*
 * Replaces one float read inside class_765.method_3313 according to BrightnessModule settings:
 * when the module is enabled and its type is not NORMAL, a fixed or user-set value is returned
 * instead of the original Double-to-float conversion.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BrightnessModule;
import net.selvotro.feather.BrightnessModule.BrightnessSettings;
import net.selvotro.feather.BrightnessModule.BrightnessSettings.BrightType;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_765.class)
public abstract class LightTextureMixin {
    
    @Unique
    private static final ValueHolder<BrightnessModule> brightnessHolder = ModuleRegistry2.lazy(BrightnessModule.class);

    /**
     * ordinal = 1 selects the second Double.floatValue call in method_3313; the first is left
     * alone.
     */
    @WrapOperation(method = "method_3313", at = @At(value = "INVOKE", target = "Ljava/lang/Double;floatValue()F", ordinal = 1))
    private float wrapBrightnessValue(Double gamma, Operation<Float> constant) {
        BrightnessSettings brightnessConfig = brightnessHolder.getValue().getSettings();

        if (brightnessConfig.enabled) {
            if (brightnessConfig.brightType != BrightType.NORMAL) {
                if (brightnessConfig.brightType == BrightType.FULLBRIGHT) {
                    return 10.0F;
                }
                // The cast applies before the division, so it is floating point: a brightnessValue
                // of 50 gives 50 / 100 * 15 = 7.5, and 100 gives 15.
                return (float) brightnessConfig.brightnessValue / 100 * 15;
            }
        }

        // Disabled settings or the NORMAL type fall through to the original conversion of gamma.
        return constant.call(gamma);
    }
}
