/*
 * Tracks a light flag for dark mode during two rendering methods of the injected widget class.
 * Each method pushes a flag onto the shared DarkModeModule.lightStack when it starts and pops it
 * when it returns. Code reading the stack sees false inside method_48579 and true inside
 * method_25311.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_350.class)
public abstract class ClickableWidgetMixin {
    /**
     * Each push must be paired with a pop, and a RETURN injection runs before every return of the
     * method. Without the pop, the stack would grow on each render and keep the flag set
     * afterwards.
     */
    @Inject(method = "method_48579", at = @At("HEAD"))
    public void disableLightBegin(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }
    @Inject(method = "method_48579", at = @At("RETURN"))
    public void disableLightEnd(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }
    @Inject(method = "method_25311", at = @At("HEAD"))
    public void enableLightBegin(CallbackInfo ci) {
        DarkModeModule.lightStack.push(true);
    }
    @Inject(method = "method_25311", at = @At("RETURN"))
    public void enableLightEnd(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }
}
