/*
 * Changes the CameraType.isFirstPerson check inside class_329's renderCrosshair. When
 * CrosshairModule is enabled and removeCrosshairInPerspective is false, the check reports true, so
 * the crosshair is drawn whatever the camera mode.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.CrosshairModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_329;
import net.minecraft.class_5498;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(class_329.class)
public class CrosshairPerspectiveMixin {

    @Unique
    private static final ValueHolder<CrosshairModule> hudSettingsHolder = ModuleRegistry2.lazy(CrosshairModule.class);

    @WrapOperation(
            method = "renderCrosshair",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/CameraType;isFirstPerson()Z")
    )
    public boolean overrideFirstPersonCheck(class_5498 instance, Operation<Boolean> original) {
        // In every other case the real isFirstPerson result is returned. Turning the module off or
        // setting removeCrosshairInPerspective therefore restores the game's own behaviour.
        if (hudSettingsHolder.getValue().isEnabled3() && !hudSettingsHolder.getValue().getConfig().removeCrosshairInPerspective) {
            return true;
        }
        return original.call(instance);
    }

}
