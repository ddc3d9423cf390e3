/*
 * After each of class_636's method_2909, method_2915 and method_2919 returns, fires
 * ScreenUpdateListener.updateEvent with the current player's field_7498, read through the
 * class_310 instance from method_1551. The three hooks share one body and differ only in target
 * and callback type: method_2919 returns a class_1269, so its hook takes a CallbackInfoReturnable
 * and leaves that result unchanged.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ScreenUpdateListener;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class GameModeMenuSyncMixin {
    /**
     * RETURN injects before every return of the target, so the event fires on each exit path.
     */
    @Inject(method = "method_2909", at = @At("RETURN"))
    public void syncMenuAfterPrimary(CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;

        // field_1724 can be null, and then no event fires.
        if (player == null) {
            return;
        }

        ScreenUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }

    @Inject(method = "method_2915", at = @At("RETURN"))
    public void syncMenuAfterSecondary(CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;

        if (player == null) {
            return;
        }

        ScreenUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }

    @Inject(method = "method_2919", at = @At("RETURN"))
    public void syncMenuAfterUse(CallbackInfoReturnable<class_1269> cir) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;

        if (player == null) {
            return;
        }

        ScreenUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }
}
