/*
 * Hooks class_437's renderTransparentBackground in two places: after it returns, it fires
 * ScreenRenderHook.POST_RENDER with the screen, and around its fillGradient call it rescales the
 * alpha of both gradient colors by the configured background opacity.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.BackgroundSettings2;
import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.ScreenRenderHook;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin {
    @Shadow
    protected abstract void method_25415(String string, boolean bl);

    /**
     * Hook after renderTransparentBackground returns
     */
    @Inject(
            method = "renderTransparentBackground",
            at = @At("RETURN")
    )
    public void onRenderBackground(CallbackInfo info) {
        ScreenRenderHook.POST_RENDER.invoker().render((class_437) (Object) this);
    }

    /**
     * Set opacity of renderTransparentBackground
     *
     * @see BackgroundSettings2
     */
    @WrapOperation(
            method = "renderTransparentBackground",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fillGradient(IIIIII)V")
    )
    public void wrapFillGradient(
            class_332 guiGraphics,
            int j,
            int k,
            int l,
            int m,
            int colorTop,
            int colorBottom,
            Operation<Void> operation
    ) {
        // With BackgroundSettings2 not loaded, the gradient is drawn with its original colors.
        if (!BackgroundSettings2.MODULE.isLoaded()) {
            operation.call(guiGraphics, j, k, l, m, colorTop, colorBottom);
            return;
        }

        // Invert the configured opacity.
        float opacity = 1F - BackgroundSettings2.MODULE.getOpacity();

        // A setting of 0.25 passes a factor of 0.75 to ColorUtil.scaleAlpha for both the top and
        // the bottom color; a setting of 1 passes 0.
        int newColorColor = ColorUtil.scaleAlpha(colorTop, opacity);
        int newColorBottom = ColorUtil.scaleAlpha(colorBottom, opacity);

        // The position arguments pass through unchanged; only the two colors differ from the
        // original call.
        operation.call(guiGraphics, j, k, l, m, newColorColor, newColorBottom);
    }
}
