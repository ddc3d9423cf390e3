/*
 * Pushes false onto DarkModeModule.lightStack while class_465's method_64242 or method_64241 runs
 * and pops it when the method returns, so code reading the stack inside those calls sees false.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_465.class)
public abstract class ScreenDisableMixin {
    @Inject(method = {"method_64242", "method_64241"}, at = @At("HEAD"))
    public void pushLightingOff(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }

    /**
     * The pop pairs with the push above; if the method throws, this RETURN hook does not run and
     * the pushed value stays.
     */
    @Inject(method = {"method_64242", "method_64241"}, at = @At("RETURN"))
    public void popLightingOff(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }
}
