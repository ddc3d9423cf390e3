/*
 * After method_66282 finishes on the local player, zeroes field_6212 and field_6250 and calls
 * method_6100(false), but only while PlayerLauncher reports that player as launching.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.PlayerLauncher;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_746.class)
public abstract class LocalPlayerMixin {

    /**
     * TAIL placement lets these writes override whatever the original method set during the same
     * call.
     */
    @Inject(method = "method_66282", at = @At("TAIL"))
    private void feather$clearMovementInput(CallbackInfo callback) {
        class_746 player = (class_746) (Object) this;
        if (PlayerLauncher.isLaunching(player)) {
            player.field_6212 = 0.0F;
            player.field_6250 = 0.0F;
            player.method_6100(false);
        }
    }
}
