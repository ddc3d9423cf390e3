/*
 * After each drop call on class_746 returns, notifies ScreenUpdateListener.updateEvent listeners
 * with the current player's field_7498, whatever drop returned.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ScreenUpdateListener;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_746.class)
public abstract class DropItemMixin {

    @Inject(method = "drop", at = @At("RETURN"))
    private void onDropItem(CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = class_310.method_1551().field_1724;

        // Sends no notification when class_310.method_1551().field_1724 is null.
        if (player == null) {
            return;
        }

        ScreenUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }
}
