/*
 * Advances a shared frame counter at the start of each class_745 tick, but only for instances
 * whose method_6048() exceeds 31; because AnimationTicker.frame is static, each qualifying
 * instance's tick advances the same counter.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationTicker;
import net.minecraft.class_745;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_745.class)
public class AnimationTickMixin {

    @Inject(method = "tick", at = @At("HEAD"))
    public void cycleAnimationFrame(CallbackInfo info) {
        class_745 self = (class_745) (Object) this;
        if (self != null) {
            if (self.method_6048() > 31) {
                // Keeps frame within 0..31 by wrapping: 30 becomes 31, and 31 becomes 0.
                if (AnimationTicker.frame < 31)
                    AnimationTicker.frame = AnimationTicker.frame + 1;
                else
                    AnimationTicker.frame = 0;
            }
        }
    }
}
