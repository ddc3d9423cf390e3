/*
 * When CustomF3Module is active, the debug overlay's left and right line lists are replaced with
 * DebugLines output, and each text line and background fill is animated with a fade and a vertical
 * slide. When the module is inactive, every wrapper calls the original unchanged. The outer
 * wrapper still calls renderLines, so the drawString and fill calls inside it pass through the two
 * inner wrappers. The animation start time lives in the module: getSampledValue() returns -1 until
 * sampleValue() records it, and both inner wrappers read the same value, so text and backgrounds
 * move together.
 */
package net.selvotro.feather.mixin.client;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;

import net.selvotro.feather.ColorUtil;
import net.selvotro.feather.ModuleRegistry2;
import net.selvotro.feather.CustomF3Module;
import net.selvotro.feather.CustomF3Module.CustomF3Settings;
import net.selvotro.feather.DebugLines;
import net.selvotro.feather.DesktopHelper;
import net.selvotro.feather.FormattedText;
import net.selvotro.feather.GuiceServices;
import net.selvotro.feather.Placement;
import net.selvotro.feather.ValueHolder;
import net.selvotro.feather.RenderMatrices;
import net.selvotro.feather.Renderer;
import net.selvotro.feather.TextStyle2;
import net.selvotro.feather.SolidColor;
import net.selvotro.feather.ValueKey;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_340;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_340.class, priority = 1001)
public abstract class DebugOverlayMixin {

    /**
     * Looked up lazily and shared by all instances; getValue() may return null, and every wrapper
     * treats null as inactive.
     */
    @Unique private static final ValueHolder<CustomF3Module> customF3Config = ModuleRegistry2.lazy(CustomF3Module.class);

    @Unique private Provider<Renderer> rendererProvider = GuiceServices.getProvider(Renderer.class);

    @WrapOperation(
            method = "render",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/DebugScreenOverlay;renderLines(Lnet/minecraft/client/gui/GuiGraphics;Ljava/util/List;Z)V")
    )
    public void wrapRenderLines( class_340 DebugScreenOverlay, class_332 graphics, List<String> list, boolean gg, Operation<Void> original) {
        CustomF3Module mod = customF3Config.getValue();
        if (mod == null || !mod.isActive()) {
            original.call(DebugScreenOverlay, graphics, list, gg);
            return;
        }
        CustomF3Settings settings = mod.getConfig();

        // gg selects the side: true takes DebugLines.leftLines and false takes rightLines. The
        // flag is passed on unchanged, so renderLines lays the lines out on the same side.
        if (gg) {
            List<String> lines = DebugLines.leftLines(DebugScreenOverlay, settings);
            original.call(DebugScreenOverlay, graphics, lines, gg);
        }else{
            List<String> lines = DebugLines.rightLines(DebugScreenOverlay, settings);
            original.call(DebugScreenOverlay, graphics, lines, gg);
        }
    }

    @WrapOperation(
            method = "renderLines",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;drawString(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)V")
    )
    public void wrapDrawStringLine(class_332 graphics, class_327 font, String str, int mw, int mh, int dw, boolean dc, Operation<Void> original) {
        CustomF3Module mod = customF3Config.getValue();
        if (mod == null || !mod.isActive()) {
            original.call(graphics, font, str, mw, mh, dw, dc);
            return;
        }
        // If no start time has been sampled yet, this draw records one, so the animation starts at
        // this frame.
        long time = mod.getSampledValue();
        if (time== -1) {
            mod.sampleValue();
            time = mod.getSampledValue();
        }
        // Progress is elapsed milliseconds divided by animationDuration seconds, capped at 1. With
        // a duration of 0.5 and 250 ms elapsed, prog is 0.5.
        double prog = Math.min(
                (DesktopHelper.getTimeMillis()
                        - time)
                        / (mod.getConfig().animationDuration
                        *1000.0)
                ,
                1.0
        );

        double prog2 = 1;
        if (mod.getConfig().animateAlpha) {
            prog2 = prog;
        }
        int off = 0;
        if (mod.getConfig().animatePos) {
            // The offset shrinks from the full method_4502() value at prog 0 to 0 at prog 1, and
            // subtracting it from mh slides the line into place. With a value of 480 and prog 0.5,
            // off is 240.
            off = (int)(class_310.method_1551().method_22683().method_4502()*(1-prog));
        }

        // The original color argument dw is not used on this path. The text gets color -1 with its
        // alpha scaled by prog2, and dc controls the shadow.
        TextStyle2 renderState = TextStyle2.Builder.obtain()
                .shadow(dc)
                .textBrush(new SolidColor(ColorUtil.multiplyAlpha(-1, (float) prog2)))
                .build();
        // Each push here is matched by a pop after the draw, so the matrix changes do not carry
        // over to later lines.
        RenderMatrices.beginDraw(graphics);
        RenderMatrices.pushStack();
        rendererProvider.get().renderText(
                new Placement(
                        ValueKey.DEFAULT_PRIMARY,
                        new Matrix4f(RenderMatrices.currentModelMatrix()),
                        mw,
                        mh - off,
                        FormattedText.fromString(str),
                        renderState)
        );
        RenderMatrices.popStack();
        RenderMatrices.popPose();

    }

    @WrapOperation(
            method = "renderLines",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/GuiGraphics;fill(IIIII)V")
    )
    public void wrapFillBackground(class_332 instance, int x1, int y1, int x2, int y2, int color, Operation<Void> original) {
        CustomF3Module mod = customF3Config.getValue();
        if (mod == null || !mod.isActive()) {
            original.call(instance, x1, y1, x2, y2, color);
            return;
        }
        long time = mod.getSampledValue();
        if (time== -1) {
            mod.sampleValue();
            time = mod.getSampledValue();
        }
        double prog = Math.min(
                (DesktopHelper.getTimeMillis()
                        - time)
                        / (mod.getConfig().animationDuration
                        *1000.0)
                ,
                1.0
        );

        double prog2 = 1;
        if (mod.getConfig().animateAlpha) {
            prog2 = prog;
        }
        int off = 0;
        if (mod.getConfig().animatePos) {
            // Here off is negated and applied as a translation, which moves the fill by the same
            // amount as the text's mh - off and keeps each background aligned with its line.
            off -= (int)(class_310.method_1551().method_22683().method_4502()*(1-prog));
        }

        RenderMatrices.beginDraw(instance);
        RenderMatrices.pushStack();
        RenderMatrices.translate(0,off,0);
        // Keeps the fill's own color but scales its alpha by prog2, so with animateAlpha off the
        // background keeps its original alpha.
        original.call(instance, x1, y1, x2, y2, ColorUtil.multiplyAlpha(color, (float) prog2));
        RenderMatrices.popStack();
        RenderMatrices.popPose();
    }

}
