/*
 * Cancels class_424's method_25420 at its head on every call. Unlike the class_3928 hook, it does
 * not check isVanillaTheme.
 */
package wish.client.mixin;

import net.minecraft.class_332;
import net.minecraft.class_424;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_424.class)
public class MessageScreenMixin {
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void onRenderMessageBackground(class_332 graphics, int mouseX, int mouseY, float tickDelta, CallbackInfo ci) {
        ci.cancel();
    }
}
