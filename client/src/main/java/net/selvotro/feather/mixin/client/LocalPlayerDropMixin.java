/*
 * After each method_7290 returns, passes the current player's field_7498 to
 * MenuUpdateListener.updateEvent's onUpdate, whatever the returned value.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.MenuUpdateListener;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_746.class)
public abstract class LocalPlayerDropMixin {

    @Inject(method = "method_7290", at = @At("RETURN"))
    private void onDrop(CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = class_310.method_1551().field_1724;
        // field_1724 can be null, and then no update is sent.
        if (player == null) return;

        MenuUpdateListener.updateEvent.getValue().onUpdate(player.field_7498);
    }
}
