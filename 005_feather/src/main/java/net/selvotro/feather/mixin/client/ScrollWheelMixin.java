/*
 * When ScrollModule is enabled and shouldOverrideSelection is true, makes
 * getNextScrollWheelSelection of class_9928 return the current selection unchanged, so scroll
 * input does not move it.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ScrollModule;
import net.selvotro.feather.Services;
import net.selvotro.feather.ServiceHandle;
import net.minecraft.class_9928;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_9928.class, priority = 999)
public class ScrollWheelMixin {

    @Unique
    private static final ServiceHandle<ScrollModule> scrollService = Services.get(ScrollModule.class);

    @Inject(
            method = "getNextScrollWheelSelection",
            at = @At("HEAD"),
            cancellable = true
    )
    private static void overrideScrollSelection(double scrollDelta, int selection, int count, CallbackInfoReturnable<Integer> cir) {
        ScrollModule service = scrollService.get();
        if (!service.isEnabled() || !service.shouldOverrideSelection()) {
            return;
        }

        // Setting a return value in a cancellable HEAD injection returns at once, so the original
        // computation does not run and scrollDelta and count are ignored.
        cir.setReturnValue(selection);
    }
}
