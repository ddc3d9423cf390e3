/*
 * Routes the loading overlay's behavior through one shared LoadingScreenRenderer. A static-init
 * hook sets up the brand background, and the constructor hook skips the fade-in. Inside the render
 * method the renderer is called at the head, before a screen render call (which arms the fade-in),
 * at the first background color lookup, and in place of the tinted fill. The overlay is always
 * handed over as a SplashOverlayAccessor, which gives the renderer its view of this overlay's
 * state.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.selvotro.feather.GraphicsMatrixStack;
import net.selvotro.feather.LoadingScreenRenderer;
import net.minecraft.class_332;
import net.minecraft.class_4071;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_425.class)
public abstract class FadingScreenMixin extends class_4071 {

    /**
     * Because the field is static, one renderer and its fade state are shared by every overlay
     * instance.
     */
    @Unique
    private static final LoadingScreenRenderer renderer = new LoadingScreenRenderer();

    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void onStaticInit(CallbackInfo ci) {
        LoadingScreenRenderer.hookBrandBackground();
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void onInit(CallbackInfo ci) {
        renderer.skipFadeIn((SplashOverlayAccessor) (Object) this);
    }

    @WrapOperation(method = "method_74217", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_156;method_658()J"))
    private long wrapFadeInTime(Operation<Long> original) {
        long currentTimeMs = original.call();
        // A result of -1 means no override, and the real clock value is returned. The result is
        // truncated to a whole number first, so 1234.7 becomes 1234.
        float fadeIn = (long) renderer.getFadeInProgress((SplashOverlayAccessor) (Object) this, currentTimeMs);
        return fadeIn == -1f ? currentTimeMs : (long) fadeIn;
    }

    private float computeFadeOutProgress(float fadeOutAnim) {
        return renderer.getFadeOutProgress((SplashOverlayAccessor) (Object) this, fadeOutAnim);
    }

    /**
     * Runs before anything else in render. The renderer receives ci and may cancel the rest of the
     * original rendering.
     */
    @Inject(method = "method_25394", at = @At(value = "HEAD"), cancellable = true)
    private void interceptRender(class_332 poseStack, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        renderer.renderLoadingScreen(GraphicsMatrixStack.of(poseStack), (SplashOverlayAccessor) (Object) this, mouseX, mouseY, partialTicks, ci);
    }

    @Inject(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_437;method_47413(Lnet/minecraft/class_332;IIF)V"))
    public void onArmFadeIn(CallbackInfo ci) {
        renderer.armFadeIn();
    }

    /**
     * This injection and the wrapper below target the same first color lookup. This one runs just
     * before the lookup and may cancel the render.
     */
    @Inject(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9848;method_61317(F)I", ordinal = 0), cancellable = true)
    private void interceptBackground(class_332 guiGraphics, int mouseX, int mouseY, float partialTicks, CallbackInfo ci) {
        renderer.onRenderBackground(ci);
    }

    @WrapOperation(method = "method_25394", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_9848;method_61317(F)I", ordinal = 0))
    private int wrapBackgroundColor(float partialTicks, Operation<Integer> original) {
        return renderer.getBackgroundColor(partialTicks);
    }

    @WrapOperation(method = "method_18103", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V"))
    public void wrapTintedFill(class_332 guiGraphics, int x, int y, int width, int height, int originalColor, Operation<Void> original) {
        // The original fill is never made. The renderer draws the background itself, using the
        // same bounds and taking the original color as input.
        renderer.renderTintedBackground(GraphicsMatrixStack.of(guiGraphics), (SplashOverlayAccessor) (Object) this, x, y, width, height, originalColor);
    }
}
