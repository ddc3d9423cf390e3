/*
 * When F3Config reports the overlay enabled, this mixin replaces the debug overlay's left and
 * right line lists with lines from F3DebugText. It redraws every text line and background fill
 * with an animation driven by a start time kept in F3Config. It can also suppress the
 * game-information list entirely. The toggle hook refreshes F3Config state and records shown or
 * hidden before the game handles the toggle. Both render wrappers compute the same progress value
 * from that start time, so text and fills move and fade together. When the overlay is disabled,
 * every hook falls back to the game's behaviour.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.selvotro.feather.ColorUtil2;
import net.selvotro.feather.ColorValue;
import net.selvotro.feather.F3Config;
import net.selvotro.feather.F3DebugText;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.GuiBatchRenderer;
import net.selvotro.feather.SolidColorBrush;
import net.selvotro.feather.LazyInstance;
import net.selvotro.feather.ProviderFactory;
import net.selvotro.feather.TextBatchData;
import net.selvotro.feather.TextRegistry;
import net.selvotro.feather.TextWrapper;
import net.selvotro.feather.TimeUtil;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_340;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = class_340.class, priority = 1001)
public abstract class DebugOverlayExtension {

    /**
     * Shadowed flag of the target; this mixin only ever writes true to it, from onToggleOverlay.
     */
    @Shadow
    private boolean field_45989;

    @Unique
    private static final LazyInstance<F3Config> configProvider = LazyInstance.of(F3Config.class);

    /**
     * Per-instance provider; get() is called once for every text line drawn.
     */
    @Unique
    private Provider<GuiBatchRenderer> rendererProvider = ProviderFactory.create(GuiBatchRenderer.class);

    /**
     * Setting the return value at HEAD cancels the original, so the game never builds its own list
     * while the overlay is enabled. When disabled, cir is left untouched and the original runs.
     */
    @Inject(method = "getGameInformation", at = @At("HEAD"), cancellable = true)
    public void appendGameInformation(CallbackInfoReturnable<List<String>> cir) {
        F3Config f3Config = configProvider.get();
        if (!f3Config.isOverlayEnabled()) {
            return;
        }

        F3Config.F3Settings settings = f3Config.getSettings();
        cir.setReturnValue(F3DebugText.getLeftDebugLines((class_340) (Object) this, settings));
    }

    /**
     * Same pattern as the left side, using getRightDebugLines.
     */
    @Inject(method = "getSystemInformation", at = @At("HEAD"), cancellable = true)
    public void appendSystemInformation(CallbackInfoReturnable<List<String>> cir) {
        F3Config f3Config = configProvider.get();
        if (!f3Config.isOverlayEnabled()) {
            return;
        }

        F3Config.F3Settings settings = f3Config.getSettings();
        cir.setReturnValue(F3DebugText.getRightDebugLines((class_340) (Object) this, settings));
    }

    /**
     * Runs before the game flips its own state. refreshState comes first so that the settings and
     * pending state are current. If the settings are enabled and hasPending is true, field_45989
     * is forced true and markShown follows. If the settings are disabled, markHidden is recorded
     * instead.
     */
    @Inject(method = "toggleOverlay", at = @At("HEAD"))
    private void onToggleOverlay(CallbackInfo ci) {
        F3Config f3Config = configProvider.get();
        f3Config.refreshState();

        F3Config.F3Settings settings = f3Config.getSettings();
        if (settings.enabled) {
            if (f3Config.hasPending()) {
                this.field_45989 = true;
                f3Config.markShown();
            }
        } else {
            f3Config.markHidden();
        }
    }

    /**
     * Replaces each debug text draw with a batched draw whose background alpha and vertical offset
     * follow the animation progress.
     */
    @WrapOperation(method = "renderLines",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V"))
    public void wrapRenderLinesText(class_332 graphics,
                                    class_327 font,
                                    String formattedString,
                                    int x,
                                    int y,
                                    int color,
                                    boolean drawShadow,
                                    Operation<Void> original) {
        F3Config f3Config = configProvider.get();
        if (!f3Config.isOverlayEnabled()) {
            original.call(graphics, font, formattedString, x, y, color, drawShadow);
            return;
        }

        // A start time of -1 is treated as unset: refreshState runs, and the start time is read
        // again before it is used.
        long fadeStart = f3Config.getStartTime();
        if (fadeStart == -1) {
            f3Config.refreshState();
            fadeStart = f3Config.getStartTime();
        }

        // p is the elapsed milliseconds divided by the configured duration, capped at 1. Example:
        // with durationSeconds 2, 500 ms elapsed gives p = 0.25, and 3000 ms elapsed gives p = 1.
        double p = Math.min(((double) (TimeUtil.now() - fadeStart) / (f3Config.getSettings().durationSeconds * 1000.0d)), 1d);
        double alpha = 1d;
        if (f3Config.getSettings().fadeOut) {
            // With fadeOut set, alpha equals p and rises from 0 to 1 over the duration. Otherwise
            // the background stays at full alpha.
            alpha = p;
        }
        int renderY = y;
        if (f3Config.getSettings().scrollWithLines) {
            // Moves the line up by method_4502 times (1 − p), truncated to int. Example: 480 with
            // p = 0.25 gives 360 pixels up. The line reaches its own y once p hits 1.
            renderY -= (int) (class_310.method_1551().method_22683().method_4502() * (1.0 - p));
        }

        // Only drawShadow carries over from the original arguments. The background brush is white
        // with its alpha scaled by the computed value.
        ColorValue colorValue = ColorValue.Builder.create()
                .shadow(drawShadow)
                .background(new SolidColorBrush(ColorUtil2.withAlpha(0xFFFFFFFF, (float) alpha)))
                .build();

        // beginDraw and pushStack pair with popStack and popPose below, in reverse order. The
        // model matrix is copied into a new Matrix4f, so the batch keeps its value after the stack
        // is popped.
        RenderMatrices.beginDraw(graphics);
        RenderMatrices.pushStack();
        rendererProvider.get().renderTextBatch(
                new TextBatchData(TextRegistry.defaultFont, new Matrix4f(RenderMatrices.currentModelMatrix()), x, renderY, TextWrapper.prepare(formattedString), colorValue));
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    /**
     * Uses the same progress and alpha math as the text wrapper, but the original fill still runs.
     * The offset is applied as a pose translation rather than by changing the coordinates, and the
     * color is passed through ColorUtil2.withAlpha with the computed alpha.
     */
    @WrapOperation(method = "renderLines",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    public void wrapRenderLinesFill(class_332 graphics,
                                    int minX,
                                    int minY,
                                    int maxX,
                                    int maxY,
                                    int color,
                                    Operation<Void> original) {
        F3Config f3Config = configProvider.get();
        if (!f3Config.isOverlayEnabled()) {
            original.call(graphics, minX, minY, maxX, maxY, color);
            return;
        }

        long fadeStart = f3Config.getStartTime();
        if (fadeStart == -1) {
            f3Config.refreshState();
            fadeStart = f3Config.getStartTime();
        }

        double p = Math.min(((double) (TimeUtil.now() - fadeStart) / (f3Config.getSettings().durationSeconds * 1000.0d)), 1d);
        double alpha = 1d;
        if (f3Config.getSettings().fadeOut) {
            alpha = p;
        }
        // Starts at 0 because the value is a translation relative to the fill's own coordinates,
        // not an absolute y.
        int renderY = 0;
        if (f3Config.getSettings().scrollWithLines) {
            renderY -= (int) (class_310.method_1551().method_22683().method_4502() * (1.0 - p));
        }

        RenderMatrices.beginDraw(graphics);
        RenderMatrices.pushStack();
        RenderMatrices.translateDouble(0f, renderY, 0f);
        original.call(graphics, minX, minY, maxX, maxY, ColorUtil2.withAlpha(color, (float) alpha));
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

    /**
     * When the overlay is enabled and showGameInformation is off, every add is skipped and
     * reported as successful. The list comes out empty without the original add ever running.
     */
    @WrapOperation(method = "drawGameInformation", at = @At(value = "INVOKE", target = "Ljava/util/List;add(Ljava/lang/Object;)Z"))
    public boolean wrapGameInformationAdd(List<Object> list, Object toAdd, Operation<Boolean> original) {
        F3Config f3Config = configProvider.get();
        if (f3Config.isOverlayEnabled() && !f3Config.getSettings().showGameInformation) {
            return true;
        }

        return original.call(list, toAdd);
    }
}
