/*
 * Divides the value returned by getFov in class_757 by FovSettings.fovDivisor whenever the
 * settings are loaded, and passes it through unchanged otherwise.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.feather.FovSettings;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Priority 1001 is one above Mixin's default of 1000.
 */
@Mixin(value = class_757.class, priority = 1001)
public class FovScaleMixin {

    @Unique
    private final Provider<FovSettings> fovSettings = GuiceServices.getProvider(FovSettings.class);

    /**
     * A divisor of 2 turns 70 into 35.
     */
    @ModifyReturnValue(method = "getFov", at = @At("RETURN"))
    private float scaleFov(float originalFoV) {
        if (!this.fovSettings.get().isLoaded()) {
            return originalFoV;
        }
        return originalFoV / FovSettings.fovDivisor;
    }

}
