/*
 * Cancels three LogoRenderer methods at their heads: registerScreenRenderer, the lambda it
 * registers, and renderLogo. Each cancellation is unconditional, so none of their bodies ever run.
 */
package wish.client.mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "net.selvotro.feather.LogoRenderer", remap = false)
public class LogoRendererMixin {

    @Inject(method = "registerScreenRenderer", at = @At("HEAD"), cancellable = true, remap = false)
    private void onRegisterLogo(CallbackInfo ci) {
        ci.cancel();
    }

    /**
     * Each method is cancelled on its own, so a call that reaches any one of them directly still
     * does nothing.
     */
    @Inject(method = "lambda$registerScreenRenderer$0(Lnet/minecraft/class_437;Lnet/selvotro/feather/ZLayerMatrixStack;)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void onRenderLogo(CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "renderLogo(Lnet/selvotro/feather/ZLayerMatrixStack;Lnet/selvotro/feather/CoreModule$CoreSettings$IconPlacement;IIZ)V",
            at = @At("HEAD"), cancellable = true, remap = false)
    private void onDrawLogo(CallbackInfo ci) {
        ci.cancel();
    }
}
