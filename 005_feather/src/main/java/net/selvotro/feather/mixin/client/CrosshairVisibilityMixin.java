/*
 * Overrides the first-person test inside renderCrosshair so the crosshair can be drawn in any
 * camera perspective.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.LazyInstance;
import net.minecraft.class_329;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public class CrosshairVisibilityMixin {

    @Unique
    private static final LazyInstance<CrosshairModule> crosshairHandle = LazyInstance.of(CrosshairModule.class);

    @WrapOperation(method = "renderCrosshair", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/CameraType;isFirstPerson()Z"))
    public boolean shouldShowCrosshair(class_5498 instance, Operation<Boolean> original) {
        // Returning true whenever the module is enabled and removeCrosshairInPerspective is off
        // makes the check pass in every camera mode; otherwise the real isFirstPerson() result
        // decides.
        if (crosshairHandle.get().isEnabled() && !crosshairHandle.get().getConfig().removeCrosshairInPerspective)
            return true;

        return original.call(instance);
    }
}
