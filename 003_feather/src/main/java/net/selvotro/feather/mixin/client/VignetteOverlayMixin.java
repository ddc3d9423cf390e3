/*
 * Draws a full-window damage vignette at the head of renderCameraOverlays when AnimationsModule's
 * damageVignette option is on. The alpha follows health: at or below twice startingHealth a target
 * alpha is computed, and a Tween eases the stored alpha toward it or back to 0. The overlay
 * therefore keeps fading out after health recovers. The textured quad is drawn through this
 * instance's own pipeline, and the alpha is set as the ColorModulator uniform.
 */
package net.selvotro.feather.mixin.client;

import net.selvotro.feather.AnimationsModule;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CoreShaders;
import net.selvotro.feather.CubeRenderer;
import net.selvotro.feather.GlStateUtil;
import net.selvotro.feather.GuiDraw;
import net.selvotro.feather.Identifiers;
import net.selvotro.feather.PipelineConfig;
import net.selvotro.feather.Pipeline;
import net.selvotro.feather.Profiler;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Tween;
import net.selvotro.feather.WindowHelper;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public class VignetteOverlayMixin {

    @Unique
    private static final ValueHolder<AnimationsModule> animationsConfig = ModuleRegistry2.lazy(AnimationsModule.class);

    @Unique
    private static final class_2960 vignetteTexture = Identifiers.wishId("textures/vignette.png");
    @Unique
    private final Pipeline vignetteBuffer = new Pipeline("vignette", new RenderPipeline3.Builder()
            .setShader(CoreShaders.getPositionTexShader())
            .enableAlphaBlend()
    );
    @Unique
    private final Tween vignetteTween = new Tween();
    @Unique
    private float vignetteAlpha;

    @Inject(method = "renderCameraOverlays", at = @At("HEAD"))
    private void onRenderCameraOverlays(class_332 graphics, class_9779 delta, CallbackInfo ci) {
        AnimationsModule module = animationsConfig.getValue();
        if (module.isEnabled3() && module.getConfig().damageVignette) {
            if (class_310.method_1551().field_1724 == null) {
                return;
            }
            if (class_310.method_1551().field_1724.method_68878()) {
                return;
            }

            RenderMatrices.beginDraw(graphics);
            Profiler.pushGroup("DamageVignette");
            renderDamageVignette();
            Profiler.popGroup("DamageVignette");
            RenderMatrices.popPose();
        }
    }

    @Unique
    private void renderDamageVignette() {
        AnimationsModule.AnimationsSettings options = animationsConfig.getValue().getConfig();
        float health = class_310.method_1551().field_1724.method_6032();

        final float healthThreshold = (float)(options.startingHealth * 2.0);

        // Drawing continues while alpha is above 0, even above the threshold, so that the fade-out
        // can finish.
        if (health <= healthThreshold || this.vignetteAlpha > 0.0f) {
            this.vignetteBuffer.getState().setSamplerLocation(vignetteTexture);
            // intensity scales the ceiling: 0 gives 0.15 and 1 gives 0.5.
            float maxAlpha = (float)(0.15f + 0.35f * options.intensity);
            float targetAlpha = this.remapClamped(health, healthThreshold, 0.0f, maxAlpha, maxAlpha);
            // The tween restarts only when its destination changes, so a running fade is not reset
            // every frame. Fading in from 0 takes 1500 ms, and other changes take 750 ms.
            if (health >= healthThreshold) {
                if (this.vignetteTween.toValue == null || this.vignetteTween.toValue != 0.0f) {
                    this.vignetteTween.reset(System.currentTimeMillis(), 750L, this.vignetteAlpha, a -> a, 0.0f);
                }
            } else if (targetAlpha != this.vignetteAlpha && (this.vignetteTween.toValue == null || this.vignetteTween.toValue != targetAlpha)) {
                this.vignetteTween.reset(System.currentTimeMillis(), this.vignetteAlpha == 0.0f ? 1500L : 750L, this.vignetteAlpha, a -> a, targetAlpha);
            }
            this.vignetteAlpha = this.vignetteTween.valueNow(0.0f);
            int x = WindowHelper.getX();
            int y = WindowHelper.getY();
            float z = -90.0f;
            CubeRenderer renderer = CubeRenderer.create();
            var pipeline = renderer.bindPipeline(this.vignetteBuffer);
            // The quad spans from (0, 0) to (WindowHelper.getX(), WindowHelper.getY()) at depth
            // -90 with texture coordinates 0 to 1, so the whole texture is stretched across it.
            GuiDraw.GuiShapeDrawer.drawQuadRectRaw(pipeline, 0.0f, 0.0f, z, x, y, 0.0f, 0.0f, 1.0f, 1.0f, -1);
            this.vignetteBuffer.getState().setUniform("ColorModulator", 1.0f, 1.0f, 1.0f, this.vignetteAlpha);
            renderer.close();
            GlStateUtil.restoreState();
        }
    }

    /**
     * Clamps value1 into the range target2 to value2, then maps linearly so that value2 gives
     * target1 and target2 gives targetWhenAbove. As called with threshold 10 and maxAlpha 0.5,
     * health 4 gives 0.5 / (0.5 - 10) * (4 - 10) ≈ 0.316, health 10 gives 0, and any health at or
     * below 0.5 gives 0.5.
     */
    @Unique
    private float remapClamped(final float value1, final float value2, final float target1, final float target2, final float targetWhenAbove) {
        float value3 = value1;
        if (value3 < target2) {
            value3 = target2;
        }
        else if (value3 > value2) {
            value3 = value2;
        }
        return target1 + (targetWhenAbove - target1) / (target2 - value2) * (value3 - value2);
    }
}
