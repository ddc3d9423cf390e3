/*
 * Replaces one float conversion inside updateLightTexture of class_765 with a value chosen from
 * LightingModule settings.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.LightingModule;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_765.class)
public class LightTextureMixin {

    @Unique
    private static final ServiceHandle<LightingModule> lightingService = Services.get(LightingModule.class);

    /**
     * With ordinal 1 counted from 0, only the second Double.floatValue call in updateLightTexture
     * is wrapped.
     */
    @WrapOperation(
            method = "updateLightTexture",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/lang/Double;floatValue()F",
                    ordinal = 1
            )
    )
    private float overrideBrightness(Double value, Operation<Float> original) {
        LightingModule.LightingSettings settings = lightingService.get().getSettings();

        if (!settings.enabled || settings.mode == LightingModule.LightingSettings.LightingMode.NORMAL) {
            // Disabled or NORMAL mode keeps the game's own value.
            return original.call(value);
        }

        if (settings.mode == LightingModule.LightingSettings.LightingMode.FULLBRIGHT) {
            return 10.0f;
        }

        // Any other mode scales intensity as a percentage of 15: intensity 50 gives 0.5 * 15 =
        // 7.5, and 100 gives 15. FULLBRIGHT instead returns the fixed 10.0f above.
        return ((float) settings.intensity / 100.0f) * 15.0f;
    }
}
