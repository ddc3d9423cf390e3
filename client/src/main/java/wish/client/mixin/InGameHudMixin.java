/*
 * Skips method_1736 of the in-game HUD while the current screen is a class_418 or a
 * WishDeathScreen, or while the field_1724 object reports method_29504 as true.
 */
package wish.client.mixin;

import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_418;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import wish.client.ui.WishDeathScreen;

@Mixin(class_329.class)
public class InGameHudMixin {

    @Inject(method = "method_1736(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"), cancellable = true)
    private void wish$hideCrosshairOnDeath(class_332 drawContext, class_9779 tickCounter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Without a client instance the original method runs unchanged.
        if (client == null) {
            return;
        }

        // The field_1724 check is guarded for null, so with no field_1724 object only the two
        // screen checks decide.
        if (client.field_1755 instanceof class_418
                || client.field_1755 instanceof WishDeathScreen
                || (client.field_1724 != null && client.field_1724.method_29504())) {
            ci.cancel();
        }
    }
}
