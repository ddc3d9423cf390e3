/*
 * Lets CosmeticShieldRenderer take over class_10444's submit. At the head of each call, the
 * renderer is offered the matrices, the light value and this instance. A true result cancels the
 * original submit, and false lets it run as usual.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.CosmeticShieldRenderer;
import net.selvotro.feather.GuiceServices;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_10444;
import net.minecraft.class_11659;
import net.minecraft.class_4587;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_10444.class)
public abstract class RenderSubmitMixin {
    @Unique
    private static final Provider<CosmeticShieldRenderer> beProvider = GuiceServices.getProvider(CosmeticShieldRenderer.class);

    @Inject(method = "submit", at = @At("HEAD"), cancellable = true)
    private void onSubmit(class_4587 matrices, class_11659 vertexConsumers, int light, int overlay,
                          int outlineColor, CallbackInfo ci) {
        // The cast goes through Object because the mixin class is unrelated to class_10444 at
        // compile time. The second argument is passed as null.
        if (beProvider.get().tryRender(matrices, null,
                (class_10444)(Object) this, light)) {
            ci.cancel();
        }
    }
}
