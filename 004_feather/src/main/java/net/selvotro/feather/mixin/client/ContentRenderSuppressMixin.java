/*
 * Brackets each renderContent call in the three target classes with a push of false onto
 * DarkModeModule.lightStack at its start and a pop when it returns, so after a normal return the
 * stack is left as it was found.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.DarkModeModule;
import net.minecraft.class_4267;
import net.minecraft.class_528;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin({class_4267.class_4270.class, class_4267.class_4269.class, class_528.class_4272.class})
public class ContentRenderSuppressMixin {

    @Inject(method = "renderContent", at = @At("HEAD"))
    public void suppressBeforeRender(CallbackInfo ci) {
        DarkModeModule.lightStack.push(false);
    }

    @Inject(method = "renderContent", at = @At("RETURN"))
    public void restoreAfterRender(CallbackInfo ci) {
        DarkModeModule.lightStack.pop();
    }

}
