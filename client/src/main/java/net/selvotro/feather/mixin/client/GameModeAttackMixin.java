/*
 * Brackets each run of class_636.method_2918 with calls into AttackEventHandler, but only when the
 * player argument is a class_746. The target is stored at the start, passed to applyMace right
 * after the method_52787 call on class_634, and cleared at the final return, so applyMace sees the
 * target the head hook already set.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AttackEventHandler;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_636;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_636.class)
public abstract class GameModeAttackMixin {

    /**
     * HEAD runs before any of the original body, so the target is in place before the method_52787
     * call further in.
     */
    @Inject(method = "method_2918", at = @At("HEAD"))
    private void notifyAttackStart(class_1657 player, class_1297 target, CallbackInfo ci) {
        if (player instanceof class_746) {
            AttackEventHandler.setCurrentTarget(target);
        }
    }

    /**
     * Shift AFTER places this hook just after method_52787 returns; if a run of the body never
     * makes that call, applyMace is not reached.
     */
    @Inject(method = "method_2918", at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_634;method_52787(Lnet/minecraft/class_2596;)V",
            shift = At.Shift.AFTER))
    private void notifyAttackSent(class_1657 player, class_1297 target, CallbackInfo ci) {
        if (player instanceof class_746) {
            AttackEventHandler.applyMace(target);
        }
    }

    /**
     * TAIL is only reached at the last return of method_2918. Earlier returns and exceptions skip
     * clearCurrentTarget.
     */
    @Inject(method = "method_2918", at = @At("TAIL"))
    private void notifyAttackEnd(class_1657 player, class_1297 target, CallbackInfo ci) {
        if (player instanceof class_746) {
            AttackEventHandler.clearCurrentTarget(target);
        }
    }
}
