/*
 * Pushes false onto DarkModeModule.lightStack when method_525343 starts on any of the three entry
 * classes, and pops it when that method returns. The value therefore sits on top of the stack for
 * the whole call.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_4267;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({
    class_4267.class_4270.class,
    class_4267.class_4269.class,
    class_528.class_4272.class
})
public abstract class NestedScreenStateMixin {

    @Inject(method = "method_25343", at = @At("HEAD"))
    public void pushLightDisabled(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }

    @Inject(method = "method_25343", at = @At("RETURN"))
    public void popLightDisabled(CallbackInfo ci) {
        // Mixin places this at each return instruction, so every normal exit pops, but an
        // exception thrown inside the method skips the pop.
        DarkModeModule.lightStack.pop();
    }
}
