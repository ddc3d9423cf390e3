/*
 * Replaces the result of the second Double.floatValue() call in class_765's updateLightTexture
 * with a value chosen from BrightnessModule's config. When the module is off, or set to NORMAL,
 * the original value is kept.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BrightnessModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_765.class)
public class LightTextureBrightnessMixin {
    @Unique
    private static final ValueHolder<BrightnessModule> brightnessProvider = ModuleRegistry2.lazy(BrightnessModule.class);

    @WrapOperation(
            method = "updateLightTexture",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/lang/Double;floatValue()F",
                    ordinal = 1
            )
    )
    private float modifyLightmapBrightness(Double instance, Operation<Float> operation) {
        BrightnessModule.BrightnessSettings settings = brightnessProvider.getValue().getConfig();
        if (!settings.enabled || settings.brightType == BrightnessModule.BrightnessSettings.BrightType.NORMAL) {
            return operation.call(instance);
        }

        if (settings.brightType == BrightnessModule.BrightnessSettings.BrightType.FULLBRIGHT) {
            // FULLBRIGHT ignores brightnessValue and always returns 10.0f.
            return 10.0f;
        }

        // The percentage is mapped onto 0 to 15. For example, 50 gives 0.5 × 15 = 7.5f, and 100
        // gives 15f.
        return ((float) settings.brightnessValue / 100f) * 15f;
    }
}
