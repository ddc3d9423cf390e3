/*
 * After every return from method_7290 on class_746, fires ScreenUpdateListener.updateEvent with
 * field_7498 of the player held by the class_310 singleton, not of the injected instance.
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
public abstract class LocalPlayerMixin2 {
    @Inject(method = "method_7290", at = @At("RETURN"))
    private void feather$notifyScreenUpdate(CallbackInfoReturnable<Boolean> cir) {
        class_1657 player = class_310.method_1551().field_1724;

        // With no current player there is no field_7498 to hand over, so listeners are not
        // invoked.
        if (player == null) {
            return;
        }

        ScreenUpdateListener.updateEvent.invoker().onUpdate(player.field_7498);
    }
}
