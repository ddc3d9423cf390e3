/*
 * Wraps both of class_465's slot highlight render methods so that false is pushed onto
 * DarkModeModule.lightStack at HEAD and popped at RETURN.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public class SlotHighlightMixin {
    @Inject(method = {"renderSlotHighlightFront", "renderSlotHighlightBack"}, at = @At("HEAD"))
    public void pushSlotHighlightState(CallbackInfo ci) {
        // The push and pop must stay paired. Each RETURN pops the entry its own HEAD pushed, which
        // brings the stack back to its earlier depth.
        DarkModeModule.lightStack.push(false);
    }

    @Inject(method = {"renderSlotHighlightFront", "renderSlotHighlightBack"}, at = @At("RETURN"))
    public void popSlotHighlightState(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }
}
