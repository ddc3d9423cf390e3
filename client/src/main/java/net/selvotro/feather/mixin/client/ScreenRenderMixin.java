/*
 * Exposes class_437 rendering to ScreenRenderListener and fades a gradient with the inventory
 * animation. afterRender fires when method_52752 returns, and in method_47413 beforeOverlay fires
 * right after method_25394 while afterOverlay fires at the tail. Each listener gets the screen and
 * its class_332 viewed as a Feather stack. Every method_25296 call inside method_52752 is wrapped
 * so its two colours lose alpha as the animation progresses.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.FeatherStackProvider;
import net.selvotro.feather.InventoryAnimationHandler;
import net.selvotro.feather.ScreenRenderListener;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenRenderMixin {
    @Shadow
    protected abstract void method_25415(String text, boolean flag);

    @Inject(method = "method_52752", at = @At("RETURN"))
    public void onRenderReturn(class_332 instance, CallbackInfo ci) {
        ScreenRenderListener.afterRender.invoker().render((class_437) (Object) this, ((FeatherStackProvider)instance).feather$asFeatherStack());
    }

    /**
     * The overlay listeners draw over the screen once its own render (method_25394) is done, before
     * the deferred tooltips; afterOverlay ends the pass.
     */
    @Inject(method = "method_47413", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_25394(Lnet/minecraft/class_332;IIF)V", shift = At.Shift.AFTER))
    public void onRenderOverlay(class_332 instance, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ScreenRenderListener.beforeOverlay.invoker().render((class_437) (Object) this, ((FeatherStackProvider)instance).feather$asFeatherStack());
    }

    @Inject(method = "method_47413", at = @At("TAIL"))
    public void onRenderOverlayTail(class_332 instance, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        ScreenRenderListener.afterOverlay.invoker().render((class_437) (Object) this, ((FeatherStackProvider)instance).feather$asFeatherStack());
    }

    @WrapOperation(
        method = "method_52752",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25296(IIIIII)V")
    )
    public void tintFill(class_332 instance, int x1, int y1, int x2, int y2, int colorA, int colorB, Operation<Void> original) {
        if (!InventoryAnimationHandler.instance.isEnabled()) {
            original.call(instance, x1, y1, x2, y2, colorA, colorB);
            return;
        }

        // Both colours go through ColorUtil.multiplyAlpha with the factor 1 - progress: progress
        // 0.25 gives 0.75, and progress 1 gives 0. When the handler is disabled, the colours pass
        // through unchanged.
        float anim = 1.0F - InventoryAnimationHandler.instance.getProgress();
        original.call(instance, x1, y1, x2, y2, ColorUtil.multiplyAlpha(colorA, anim), ColorUtil.multiplyAlpha(colorB, anim));
    }
}
