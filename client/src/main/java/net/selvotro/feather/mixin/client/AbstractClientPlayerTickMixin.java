/*
 * Advances the shared AnimationsModule.hurtProgress counter at the head of each client player's
 * method_5773, while that player's method_6048 exceeds 31.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.minecraft.class_745;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_745.class)
public class AbstractClientPlayerTickMixin {
    @Inject(method = "method_5773", at = @At("HEAD"))
    public void onPlayerTick(CallbackInfo ci) {
        class_745 player = (class_745)(Object)this;
        if (player != null && player.method_6048() > 31) {
            // The counter steps by 1 up to 31 and then wraps to 0, cycling through 0..31. It is
            // static, so every player that passes the check advances the same counter.
            if (AnimationsModule.hurtProgress < 31.0F) {
                AnimationsModule.hurtProgress += 1.0F;
            } else {
                AnimationsModule.hurtProgress = 0.0F;
            }
        }
    }
}
