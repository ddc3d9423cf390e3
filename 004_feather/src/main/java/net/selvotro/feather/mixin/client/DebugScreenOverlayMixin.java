/*
 * Reshapes the debug overlay drawn by class_340 when DebugOverlayModule is present and enabled;
 * otherwise every wrapped call passes through unchanged. wrapRenderLines swaps each side's line
 * list for the one CustomF3Info builds from the module settings. Inside renderLines,
 * wrapDrawString reroutes each string to GuiRenderManager, and wrapFill redraws each background
 * with a new alpha and offset. Both inner hooks share the module's animation start, which is set
 * on first use when it reads -1, so text and backgrounds fade and slide on one clock.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.DevLog;
import net.selvotro.feather.HashedKey;
import net.selvotro.feather.RenderState2;
import net.selvotro.feather.ColorModulator;
import net.selvotro.feather.DebugOverlayModule;
import net.selvotro.feather.CustomF3Info;
import net.selvotro.feather.StyledLabel;
import net.selvotro.feather.GuiRenderManager;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.ErrorGuard;
import net.selvotro.feather.Platform2;
import net.selvotro.feather.MatrixHolder;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_340;

import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_340.class, priority = 1001)
public abstract class DebugScreenOverlayMixin {
    private static final Logger log = DevLog.getLogger("MixinDebugScreenOverlay");

    /**
     * Resolved once for the class. A null from get() is treated like a disabled module in every
     * hook.
     */
    @Unique private static final Provider<DebugOverlayModule> overlayProvider =
        GuiceServices.getProvider(DebugOverlayModule.class);

    /**
     * Per-instance provider, used only on the enabled path of wrapDrawString.
     */
    @Unique private Provider<GuiRenderManager> renderQueueProvider = GuiceServices.getProvider(GuiRenderManager.class);

    @WrapOperation(method = "render", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/components/DebugScreenOverlay;renderLines(Lnet/minecraft/client/gui/GuiGraphics;Ljava/util/List;Z)V"))
    public void wrapRenderLines(class_340 instance, class_332 guiGraphics,
            List<String> list, boolean leftSide, Operation<Void> original) {
        final DebugOverlayModule module = overlayProvider.get();

        if (module == null || !module.isEnabled()) {
            original.call(instance, guiGraphics, list, leftSide);
            return;
        }

        final DebugOverlayModule.DebugOverlaySettings config = module.getSettings();

        // leftSide picks which CustomF3Info list replaces the vanilla one. The flag itself is
        // passed on unchanged, so renderLines still lays the lines out on the same side.
        if (leftSide) {
            original.call(instance, guiGraphics, CustomF3Info.getLeftLines(instance, config), leftSide);
        } else {
            original.call(instance, guiGraphics, CustomF3Info.getRightLines(instance, config), leftSide);
        }
    }

    @WrapOperation(method = "renderLines", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V"))
    public void wrapDrawString(class_332 instance, class_327 font, String text,
            int x, int baseY, int color, boolean shadow, Operation<Void> original) {
        final DebugOverlayModule module = overlayProvider.get();
        if (module == null || !module.isEnabled()) {
            original.call(instance, font, text, x, baseY, color, shadow);
            return;
        }

        // -1 marks an animation that has not started. The first enabled draw starts it and rereads
        // the value, so step begins near 0 on that frame.
        long startTime = module.getAnimationStart();
        if (startTime == -1L) {
            module.startAnimation();
            startTime = module.getAnimationStart();
        }

        // step is the elapsed time divided by the duration in milliseconds, clamped to 1. With
        // animationDuration 0.5 and 250 ms elapsed, step is 250 / 500 = 0.5; from 500 ms on it
        // stays at 1.
        double step = Math.min(
                (Platform2.millis() - startTime) / (module.getSettings().animationDuration * 1000.0D),
                1.0D
        );

        double alpha = 1.0D;

        // Without fadeIn, alpha stays at 1, so only the slide, if enabled, animates.
        if (module.getSettings().fadeIn) {
            alpha = step;
        }

        int y = baseY;
        // The shift is the method_4502 value scaled by the fraction still to go. With 480 and step
        // 0.5, the text is drawn 240 higher; at step 1 the shift is 0 and y equals baseY.
        if (module.getSettings().slideIn) {
            y -= (int) (class_310.method_1551().method_22683().method_4502() * (1 - step));
        }

        RenderState2 renderState = RenderState2.Builder.create()
                .shadow(shadow)
                .color(new ColorModulator(ColorUtil.withAlpha(-1, (float) alpha)))
                .build();

        // The current matrix is captured into MatrixHolder between push and pop, so nothing leaks
        // to later draws.
        ErrorGuard.pushMatrix();

        // The original drawString is not called on this path. The label, with the shifted y and
        // the faded modulator, goes only through renderLabel.
        this.renderQueueProvider.get().renderLabel(new StyledLabel(HashedKey.PRIMARY,
                new MatrixHolder(ErrorGuard.getMatrix()), x, y, FormattedText.fromString(text), renderState));

        ErrorGuard.popMatrix();
    }

    @WrapOperation(method = "renderLines", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V"))
    public void wrapFill(class_332 instance, int x1, int y1, int x2, int y2, int color, Operation<Void> original) {
        final DebugOverlayModule module = overlayProvider.get();

        if (module == null || !module.isEnabled()) {
            original.call(instance, x1, y1, x2, y2, color);
            return;
        }

        long startTime = module.getAnimationStart();

        if (startTime == -1L) {
            module.startAnimation();

            startTime = module.getAnimationStart();
        }

        double step = Math.min(
            (Platform2.millis() - startTime) / (module.getSettings().animationDuration * 1000.0D),
            1.0D
        );

        double alpha = 1.0D;

        if (module.getSettings().fadeIn) {
            alpha = step;
        }

        // Fills get their slide as a matrix translation instead of changed coordinates, so y
        // starts at 0 and holds only the negative offset, for example -240 with the figures used
        // for text.
        int y = 0;
        if (module.getSettings().slideIn) {
            y -= (int) (class_310.method_1551().method_22683().method_4502() * (1 - step));
        }

        ErrorGuard.pushMatrix();
        ErrorGuard.translate(0, y, 0);

        // The fill keeps its own color with only the alpha replaced. The pop after it undoes the
        // translation before any later draw.
        original.call(instance, x1, y1, x2, y2, ColorUtil.withAlpha(color, (float) alpha));

        ErrorGuard.popMatrix();
    }
}
