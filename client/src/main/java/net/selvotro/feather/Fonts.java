/*
 * Static helpers for GUI text and items: measuring delegates to the font instance read from
 * class_310.method_1551().field_1772, render types are built once against
 * Textures.BACKGROUND_TEXTURE, and settings come from a CoreModule provider taken from
 * GuiceServices. Items are not drawn at once but queued as ItemStackRenderData for the GUI_END
 * phase.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;

public class Fonts {

    public static final int LINE_SPACING = 12;

    private static final float BASE_HEIGHT = 8f;

    public static final int FULL_BRIGHT_LIGHT = 0x00f000f0;

    public static final Provider<CoreModule> settingsProvider = GuiceServices.getProvider(CoreModule.class);

    private static final Provider<GraphicsModule> overlayProvider = GuiceServices.getProvider(GraphicsModule.class);

    public static final NineSlice tooltipNinePatch = new NineSlice(
            Textures.BACKGROUND_TEXTURE,
            110,
            104,
            54,
            54,
            56,
            50);

    public static final NamedRenderType seeThroughRenderer = NamedRenderType.textGuiSeeThroughLocation(Textures.BACKGROUND_TEXTURE);

    public static final NamedRenderType normalRenderer = NamedRenderType.textGuiLocation(Textures.BACKGROUND_TEXTURE);

    public static final NamedRenderType hudRenderer = NamedRenderType.guiAt(Textures.BACKGROUND_TEXTURE);

    private static final NamedRenderType defaultRenderer = NamedRenderType.guiSeeThroughAt(Textures.BACKGROUND_TEXTURE);

    public static final NamedRenderType solidRenderer = NamedRenderType.color();
    public static final NamedRenderType plainRenderer = NamedRenderType.colorSeeThrough();

    public static final NamedRenderType guiRectRenderer = new NamedRenderType(
            "rect_renderer_gui",
            RenderPipelines.getQuadColored());

    /**
     * Read once when Fonts is initialized, whereas fontRenderer reads field_1772 again on each
     * call, so only the measuring helpers see a later change of that field.
     */
    public static final class_327 font = class_310.method_1551().field_1772;

    private static class_327 fontRenderer() {
        return class_310.method_1551().field_1772;
    }

    public static int stringWidth(String text) {
        return fontRenderer().method_1727(text);
    }

    public static int textWidth(class_2561 formattedText) {
        return fontRenderer().method_27525(formattedText);
    }

    public static int sequenceWidth(class_5481 formattedCharSequence) {
        return fontRenderer().method_30880(formattedCharSequence);
    }

    public static float baseTextHeight() {
        return BASE_HEIGHT;
    }

    /**
     * One line's height from the fixed base of 8, plus one when a shadow is drawn, so
     * textHeight(true) gives 9 and textHeight(false) gives 8.
     */
    public static float textHeight(boolean shadow) {
        return baseTextHeight() + (shadow ? 1 : 0);
    }

    public enum TextRenderMode {
        NORMAL,
        SEE_THROUGH
    }

    /**
     * Any mode other than SEE_THROUGH, including null, yields normalRenderer; fontDisplayMode
     * below makes the same split.
     */
    public static NamedRenderType rendererFor(TextRenderMode mode) {
        return mode == TextRenderMode.SEE_THROUGH ? seeThroughRenderer : normalRenderer;
    }

    public static class_327.class_6415 fontDisplayMode(TextRenderMode mode) {
        if (mode == TextRenderMode.SEE_THROUGH) {
            return class_327.class_6415.field_33994;
        }
        else {
            return class_327.class_6415.field_33993;
        }
    }

    /**
     * Mutable static slots with no initializer, so each reads null until assigned.
     */
    public static class Defaults {

        public static NamedRenderType defaultRenderer;

        public static TextRenderMode defaultMode;

        public static class_327.class_6415 defaultFontMode;

    }

    public static NamedRenderType getHudRenderer() {
        return hudRenderer;
    }

    /**
     * Each accessor calls settingsProvider.get() afresh, so it reflects the config the CoreModule
     * holds at that moment; getScale returns its backgroundRadius field.
     */
    public static float getScale() {
        return settingsProvider.get().getConfig().backgroundRadius;
    }

    public static float scaleHeight(float height) {
        return settingsProvider.get().getCornerRadius(height) ;
    }

    public static ChromaMode getColorSettings() {
        return settingsProvider.get().getConfig().chromaMode;
    }

    public static CoreModule.CoreSettings getSettings() {
        return settingsProvider.get().getConfig();
    }

    /**
     * Hue cycles with wall-clock time over a period of 50000 / chromaSpeed milliseconds, at fixed
     * saturation and brightness 0.8. With chromaSpeed 10 the period is 5000 ms, and a time whose
     * remainder modulo 5000 is 2500 gives hue 0.5. A speed of zero makes the period infinite and
     * the hue stays at 0.
     */
    public static int rainbowColor() {
        ChromaMode.countEvaluation();
        double chromaSpeed = 50000.0 / getSettings().chromaSpeed;
        double hue = (System.currentTimeMillis() % chromaSpeed) / chromaSpeed;

        return Color.HSBtoRGB((float) hue, 0.8f, 0.8f);
    }

    public static void postItemRender(
            ZLayerMatrixStack matrixStack,
            class_1799 itemStack,
            int x,
            int y,
            int z,
            boolean showDamageBar,
            boolean showCount) {
        // A null stack returns before anything is queued. Otherwise the stack, its position and
        // the transform taken from matrixStack now go to PhaseSceneQueue for GUI_END, so the item
        // is drawn later in that phase, not during this call.
        if (itemStack == null) {
            return;
        }

        GuiceServices.getInstance(net.selvotro.feather.PhaseSceneQueue.class).submitScene(
                net.selvotro.feather.RenderPhase.GUI_END,
                new net.selvotro.feather.ItemStackRenderData(
                        itemStack,
                        matrixStack.createTransform(),
                        x,
                        y,
                        z,
                        showDamageBar,
                        showCount));
    }

    public static void renderItem(
            ZLayerMatrixStack matrixStack,
            class_1799 item,
            int x,
            int y) {
        renderItemAt(matrixStack, item, x, y, 0);
    }

    public static void renderItemAt(
            ZLayerMatrixStack matrixStack,
            class_1799 item,
            int x,
            int y,
            int z) {
        postItemRender(matrixStack, item, x, y, z, false, false);
    }

}
