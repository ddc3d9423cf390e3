/*
 * After class_636 finishes a creative item add, a creative item drop or useItem, fires
 * ScreenUpdateListener.updateEvent with the client player's field_7498. All three handlers follow
 * the same steps: fetch the client instance, stop when its player field is null, then notify the
 * listener.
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
public class MultiPlayerGameModeMixin {

    /**
     * Injecting at RETURN makes the listener run only after the method's own work is done.
     */
    @Inject(
            method = "handleCreativeModeItemAdd",
            at = @At("RETURN")
    )
    public void onCreativeItemAdd(CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;
        // With no player there is no field_7498 to report, so the event is not fired.
        if (player == null) {
            return;
        }

        var listener = ScreenUpdateListener.updateEvent.invoker();
        listener.onUpdate(player.field_7498);
    }

    @Inject(
            method = "handleCreativeModeItemDrop",
            at = @At("RETURN")
    )
    public void onCreativeItemDrop(CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;
        if (player == null) {
            return;
        }

        var listener = ScreenUpdateListener.updateEvent.invoker();
        listener.onUpdate(player.field_7498);
    }

    /**
     * useItem returns a class_1269, so this handler takes a CallbackInfoReturnable; it ignores
     * that result and fires for every outcome.
     */
    @Inject(
            method = "useItem",
            at = @At("RETURN")
    )
    public void onUseItem(CallbackInfoReturnable<class_1269> cir) {
        class_310 minecraft = class_310.method_1551();
        class_1657 player = minecraft.field_1724;
        if (player == null) {
            return;
        }

        var listener = ScreenUpdateListener.updateEvent.invoker();
        listener.onUpdate(player.field_7498);
    }
}
