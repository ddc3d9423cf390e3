/*
 * Hooks class_437's method_52752 in two places. Each gradient fill call (method_25296) inside it
 * is wrapped to fade both colours while SlideAnimationHud is rendering. When the method returns,
 * ScreenRenderCallback.POST_BACKGROUND is asked to render with the current screen.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.ScreenRenderCallback;
import net.selvotro.feather.SlideAnimationHud;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_437.class)
public abstract class ScreenBackgroundMixin2 {
    @Shadow
    protected abstract void method_25415(String page, boolean repeat);

    /**
     * Fires after a screen's transparent background is rendered.
     */
    @Inject(
            method = "method_52752",
            at = @At("RETURN")
    )
    public void onRenderBackground(CallbackInfo ci) {
        // The cast goes through Object because the compiler does not see this mixin as a
        // class_437. At runtime, this is the target screen.
        ScreenRenderCallback.POST_BACKGROUND.getValue().render((class_437) (Object) this);
    }

    // Lower background opacity
    @WrapOperation(
            method = "method_52752",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25296(IIIIII)V"
            )
    )
    public void dimBackgroundGradient(
            class_332 graphics,
            int x1, int y1,
            int x2, int y2,
            int col1, int col2,
            Operation<Void> original) {
        // When the HUD is not rendering, the gradient is drawn exactly as requested.
        if (!SlideAnimationHud.instance.isRendering()) {
            original.call(graphics, x1, y1, x2, y2, col1, col2);
            return;
        }

        float progress = SlideAnimationHud.instance.getOpenProgress();
        // Opacity falls as the HUD opens. For example, a progress of 0.25 gives 0.75, so both
        // colours go to multiplyAlpha with 0.75. A progress of 1 gives 0, and the coordinates are
        // never changed.
        float opacity = 1f - progress;

        original.call(
                graphics,
                x1, y1, x2, y2,
                ColorUtil.multiplyAlpha(col1, opacity),
                ColorUtil.multiplyAlpha(col2, opacity)
        );
    }
}
