/*
 * At the head of getNextScrollWheelSelection, when the camera module is enabled and its scroll
 * distance mode is active, the result is forced to the y argument and the original logic is
 * skipped; otherwise the call proceeds unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CameraModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.ValueHolder;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Keeps the current scroll wheel selection while the module's key is held.
 */
@Mixin(value = class_9928.class, priority = 999)
public class ScrollWheelMixin {


    @Unique
    private static final ValueHolder<CameraModule> scrollHolder
        = ModuleRegistry2.lazy(CameraModule.class);

    /**
     * cancellable = true is required for setReturnValue to end the method early.
     */
    @Inject(method = "getNextScrollWheelSelection", at = @At("HEAD"), cancellable = true)
    private static void overrideScrollSelection(double x, int y, int z, CallbackInfoReturnable<Integer> cir) {

        CameraModule camera = scrollHolder.getValue();

        if (!camera.isEnabled()) {
            return;
        }

        if (!camera.isScrollDistanceActive())
            return;

        // Returns y itself, so an input y of 3 yields 3 whatever x and z are.
        cir.setReturnValue(y);
    }

}
