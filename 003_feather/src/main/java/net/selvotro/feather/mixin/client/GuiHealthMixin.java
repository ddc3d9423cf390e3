/*
 * Changes how the target draws player health while the hearts module is enabled, and hooks around
 * its heart drawing. In renderPlayerHealth, the result of each Math.max(float, float) call is
 * capped at 20. Absorption is reported as 0 when same-bar absorption is set. In renderHearts, one
 * int argument is capped at 20. The heart offset list is cleared at the head, and each random
 * offset drawn afterwards is recorded in call order. At return, the render event fires between
 * RenderMatrices.beginDraw and popPose.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.ComponentRegistry2;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.HeartRenderer;
import net.selvotro.feather.HeartsModule;
import net.selvotro.feather.Provider2;
import net.selvotro.feather.Renderable;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class GuiHealthMixin {

    @Unique
    private static final Provider2<HeartsModule> healthSettingsHolder = ComponentRegistry2.lazyProvider(HeartsModule.class);

    @Redirect(method = "renderPlayerHealth", at = @At(value = "INVOKE", target = "Ljava/lang/Math;max(FF)F"))
    public float clampHealthMax(float a, float b) {
        HeartsModule module = healthSettingsHolder.provide();
        float f = Math.max(a, b);
        if (!module.isEnabled()) {
            return f;
        }
        // Example: max(26.0, 20.0) gives 26.0, which is capped to 20.0.
        return Math.min(f, 20.0F);
    }

    /**
     * ordinal 4 selects the fifth int parameter, which is currentHealth in the signature shown on
     * renderHealthExtras.
     */
    @ModifyVariable(method = "renderHearts", at = @At("HEAD"), argsOnly = true, ordinal = 4)
    public int limitHeartCount(int numHealthBars) {
        if (!healthSettingsHolder.provide().isEnabled()) {
            return numHealthBars;
        }
        return Math.min(numHealthBars, 20);
    }

    @Redirect(method = "renderPlayerHealth", at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/player/Player;getAbsorptionAmount()F"))
    public float zeroAbsorption(class_1657 instance) {
        HeartsModule module = healthSettingsHolder.provide();
        // The real amount is always read first, so the vanilla call still happens even when the
        // result is replaced.
        float absorptionAmount = instance.method_6067();
        if (module.isEnabled()) {
            if (module.getSettings().sameBarAbsorption) absorptionAmount = 0;
        }

        return absorptionAmount;
    }

    @Inject(method = "renderHearts", at = @At("HEAD"))
    public void onRenderHeartsHead(CallbackInfo ci) {
        HeartRenderer.clearOffsets();
    }

    @Redirect(method = "renderHearts", at = @At(value = "INVOKE", target = "Lnet/minecraft/util/RandomSource;nextInt(I)I"))
    public int logRandomHeartOffset(class_5819 instance, int i) {
        // The original nextInt result is passed through unchanged, so the random sequence and the
        // heart jitter stay as vanilla makes them.
        int r = instance.method_43048(i);
        HeartRenderer.addOffset(r);
        return r;
    }

    @Inject(method = "renderHearts", at = @At("RETURN"))
    public void renderHealthExtras(
            class_332 guiGraphics, class_1657 player, int x, int y, int height, int offsetHeartIndex, float maxHealth, int currentHealth, int displayHealth, int absorptionAmount, boolean renderHighlight, CallbackInfo ci
    ) {
        // beginDraw and popPose must stay paired around the event, or the pose stack is left
        // unbalanced.
        RenderMatrices.beginDraw(guiGraphics);
        Renderable.renderEvent.invoker().render();
        RenderMatrices.popPose();
    }
}
