package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.sugar.Local;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.HudRenderCallback;
import net.selvotro.feather.ZLayerMatrixStack;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Priority 2000 orders this mixin against others on class_329, where the default is 1000.
 */
@Mixin(value = class_329.class, priority = 2000)
public abstract class InGameHudMixin3 {

    /**
     * HEAD injection: overlay callbacks run before any vanilla drawing in method_1766. OVERLAY_PRE
     * opens the "Render overlay" debug group that TAIL closes at the end of the same pass.
     */
    @Inject(method = "method_1766(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("HEAD"))
    private void feather$renderHud(CallbackInfo ci, @Local(argsOnly = true) class_332 poseStack) {
        ZLayerMatrixStack matrices = GraphicsMatrixStack.of(poseStack);
        HudRenderCallback.OVERLAY_PRE.invoker().render(matrices);
        HudRenderCallback.OVERLAY.invoker().render(matrices);
    }

    @Inject(method = "method_1766(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V", at = @At("TAIL"))
    private void feather$renderHudTail(CallbackInfo ci, @Local(argsOnly = true) class_332 poseStack) {
        HudRenderCallback.TAIL.invoker().render(GraphicsMatrixStack.of(poseStack));
    }
}
