/*
 * Lets the crosshair setting decide the first-person test inside renderCrosshair: the wrapped
 * camera check is forced to true while CrosshairModule is loaded and removeCrosshairInPerspective
 * is off, and is answered by the original call otherwise.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_329;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Intercepts the check of first person when rendering the crosshair.
 */
@Mixin(class_329.class)
public class CrosshairFirstPersonMixin {

    @Unique
    private static final Provider<CrosshairModule> settingsHolder = GuiceServices.getProvider(CrosshairModule.class);

    /**
     * Returns true without calling the original check, whatever the camera type. With the module
     * not loaded or the option on, operation.call(type) gives the normal answer.
     */
    @WrapOperation(
            method = "renderCrosshair",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/CameraType;isFirstPerson()Z"
            )
    )
    public boolean wrapIsFirstPerson(class_5498 type, Operation<Boolean> operation) {
        if (settingsHolder.get().isLoaded()) {
            if (!settingsHolder.get().getConfig().removeCrosshairInPerspective) {
                return true;
            }
        }

        return operation.call(type);
    }
}
