/*
 * Draws text strings, text components and sequences through TextUtils with the font renderer from
 * getFontRenderer, and most draw methods return the start x plus the font's measure of the text,
 * so callers can place the next piece. The DefaultLight variants fill in the lightmap 0xF000F0.
 * The chroma variants pick the colour from a ColorSetting and ChromaMode. The background variants
 * draw a rounded rectangle centred on a point, then draw text centred over it. String and sequence
 * draws first run checkNotInWorldRender, which throws or logs, as WishFlags decide, when the last
 * frame phase was within the world render.
 */
package net.selvotro.feather;

import net.selvotro.feather.Fonts.TextRenderMode;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;

import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

/**
 * Static entry points only; TextRenderHelper holds the drawing methods and the outer class holds
 * the font lookup and the phase check they share.
 */
public class TextRenderer {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("TextRenderer");
    static final BufferSource DEFAULT_BUFFER_SOURCE = BufferSource.create();

    /**
     * Looks the renderer up on every call, taking field_1772 of the instance returned by
     * class_310.method_1551(); nothing is cached here.
     */
    static class_327 getFontRenderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Guards against drawing while the world is being rendered, using the phase of the last frame
     * reported by FrameExecutor.
     */
    public static void checkNotInWorldRender() {
        boolean shouldCrash = WishFlags.isCrashOnFallible();
        boolean shouldLog = WishFlags.isDebugMessage();

        // With both flags off this returns before any service lookup, so the check costs only two
        // flag reads in the normal case.
        if (!shouldCrash && !shouldLog) {
            return;
        }

        FrameExecutor renderService = GuiceServices.getInstance(FrameExecutor.class);

        RenderPhase lastFramePhase = renderService.getLastPhase();

        if (!lastFramePhase.withinWorld()) {
            return;
        }

        // The crash flag wins: when both flags are set the exception is thrown and nothing is
        // logged.
        if (shouldCrash) {
            throw new IllegalStateException("TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase.");
        }

        // A fresh exception is built only to capture the current stack, so the log shows which
        // caller drew text in the world phase.
        LOGGER.error("TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase. StackTrace: {}", LoggerFactory2.getStackTrace(new IllegalStateException()));
    }

    public static class TextRenderHelper {

        /**
         * The returned value is computed before drawing: x plus method_27525's result, cast to
         * int, so any fraction is dropped. Unlike the string and sequence versions, this path does
         * not run checkNotInWorldRender.
         */
        public static int drawComponentAndMeasure(Matrix4f matrix, BufferSource bufferSource, class_2561 textComponent, float x, float y, int textColor, boolean shadow, TextRenderMode mode, int bgColor, int lightmap) {
            int returnValue = (int) (x + TextRenderer.getFontRenderer().method_27525(textComponent));
            TextUtils.drawComponent(TextRenderer.getFontRenderer(), textComponent, x, y, textColor, shadow, matrix, bufferSource, Fonts.fontDisplayMode(mode), bgColor, lightmap);
            return returnValue;
        }

        public static void drawComponent(Matrix4f matrix, BufferSource bufferSource, class_2561 textComponent, float x, float y, int textColor, boolean shadow, TextRenderMode mode, int bgColor, int lightmap) {
            TextUtils.drawComponent(TextRenderer.getFontRenderer(), textComponent, x, y, textColor, shadow, matrix, bufferSource, Fonts.fontDisplayMode(mode), bgColor, lightmap);
        }

        /**
         * Runs the world-phase check first, so with the crash flag on nothing is measured or drawn
         * when called too early. The result is x plus method_1727's result for the string; for x =
         * 10.5 and a measure of 6 it returns 16.
         */
        public static int drawStringAndMeasure(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, int color, boolean shadow, TextRenderMode mode, int bgColor, int lightmap) {
            TextRenderer.checkNotInWorldRender();
            int returnValue = (int) (x + TextRenderer.getFontRenderer().method_1727(text));
            TextUtils.drawString(TextRenderer.getFontRenderer(), text, x, y, color, shadow, matrix, bufferSource, Fonts.fontDisplayMode(mode), bgColor, lightmap);
            return returnValue;
        }

        /**
         * Same order as drawStringAndMeasure: phase check, then measure with method_30880, then
         * draw the sequence.
         */
        public static int drawSequenceAndMeasure(Matrix4f matrix, BufferSource bufferSource, class_5481 sequence, float posX, float posY, int color, boolean shadow, TextRenderMode mode, int bgColor, int lightmap) {
            TextRenderer.checkNotInWorldRender();
            int returnValue = (int) (posX + TextRenderer.getFontRenderer().method_30880(sequence));
            TextUtils.drawSequence(TextRenderer.getFontRenderer(), sequence, posX, posY, color, shadow, matrix, bufferSource, Fonts.fontDisplayMode(mode), bgColor, lightmap);
            return returnValue;
        }

        public static int drawComponentDefaultLight(Matrix4f matrix, BufferSource bufferSource, class_2561 textComponent, float x, float y, int textColor, boolean shadow, TextRenderMode mode, int bgColor) {
            return TextRenderer.TextRenderHelper.drawComponentAndMeasure(matrix, bufferSource, textComponent, x, y, textColor, shadow, mode, bgColor, 0xF000F0);
        }

        public static int drawStringDefaultLight(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, int color, boolean shadow, TextRenderMode mode, int bgColor) {
            return TextRenderer.TextRenderHelper.drawStringAndMeasure(matrix, bufferSource, text, x, y, color, shadow, mode, bgColor, 0xF000F0);
        }

        public static int drawSequenceDefaultLight(Matrix4f matrix, BufferSource bufferSource, class_5481 sequence, float posX, float posY, int color, boolean shadow, TextRenderMode mode, int bgColor) {
            return TextRenderer.TextRenderHelper.drawSequenceAndMeasure(matrix, bufferSource, sequence, posX, posY, color, shadow, mode, bgColor, 0xF000F0);
        }

        /**
         * The whole component gets one colour: with chroma on, coreCalculate derives it from the
         * base RGB and the start point (x, y), not per character.
         */
        public static int drawChromaComponent(Matrix4f matrix, BufferSource bufferSource, class_2561 textComponent, float x, float y, ColorSetting chromaColor, boolean shadow, TextRenderMode mode, int bgColor) {
            int color = chromaColor.getRgb();
            if (chromaColor.isChroma()) {
                color = ChromaMode.coreCalculate(color, x, y);
            }
            return drawComponentDefaultLight(matrix, bufferSource, textComponent, x, y, color, shadow, mode, bgColor);
        }

        /**
         * Chroma strings go to drawChromaStringCore, which may colour each character separately;
         * without chroma the plain RGB is drawn in one call.
         */
        public static int drawChromaString(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, ColorSetting chromaColor, boolean shadow, TextRenderMode mode, int bgColor) {
            int color = chromaColor.getRgb();
            if (chromaColor.isChroma()) {
                return drawChromaStringCore(matrix, bufferSource, text, x, y, chromaColor.getRgb(), shadow, mode, bgColor);
            } else {
                return drawStringDefaultLight(matrix, bufferSource, text, x, y, color, shadow, mode, bgColor);
            }
        }

        /**
         * Centres both a box and the text on (x, y). The box is the text width plus extraX wide
         * and the base text height plus extraY tall. Example: text width 40, extraX 6, x 100 gives
         * a box 46 wide around 100 and text starting at 80.
         */
        public static void drawStringWithBackground(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, float textZOffset, float extraX, float extraY, int textColor, boolean shadow, TextRenderMode mode, int bgColor, float cornerSize, boolean renderRect) {
            float textWidth = Fonts.stringWidth(text);

            float width = textWidth + extraX;
            float height = Fonts.baseTextHeight() + extraY;

            if (renderRect) {
                // SEE_THROUGH text gets the see-through rectangle renderer so box and text are
                // drawn the same way; every other mode uses the normal one.
                ShapeRenderer2.RectDrawer.drawCenteredRoundedRect(bufferSource, (mode == TextRenderMode.SEE_THROUGH) ? Fonts.seeThroughRenderer : Fonts.normalRenderer, Transform.of3D(matrix), x, y, 0.0f, width, height, bgColor, cornerSize);
            }

            // The z shift lifts only the text in front of the box and is undone right after, so
            // the caller's matrix is left as it was.
            matrix.translate(0.0f, 0.0f, textZOffset);
            // Background colour 0 is passed here because this method draws the box itself.
            TextRenderer.TextRenderHelper.drawStringDefaultLight(matrix, bufferSource, text, x - textWidth / 2, y - Fonts.baseTextHeight() / 2.0f, textColor, shadow, mode, 0);
            matrix.translate(0.0f, 0.0f, -textZOffset);
        }

        /**
         * Same as drawStringWithBackground, but width comes from Fonts.textWidth and the component
         * draw path is used.
         */
        public static void drawComponentWithBackground(Matrix4f matrix, BufferSource bufferSource, class_2561 text, float x, float y, float textZOffset, float extraX, float extraY, int textColor, boolean shadow, TextRenderMode mode, int bgColor, float cornerSize, boolean renderRect) {
            float textWidth = Fonts.textWidth(text);

            float width = textWidth + extraX;
            float height = Fonts.baseTextHeight() + extraY;

            if (renderRect) {
                ShapeRenderer2.RectDrawer.drawCenteredRoundedRect(bufferSource, (mode == TextRenderMode.SEE_THROUGH) ? Fonts.seeThroughRenderer : Fonts.normalRenderer, Transform.of3D(matrix), x, y, 0.0f, width, height, bgColor, cornerSize);
            }

            matrix.translate(0.0f, 0.0f, textZOffset);
            TextRenderer.TextRenderHelper.drawComponentDefaultLight(matrix, bufferSource, text, x - textWidth / 2, y - Fonts.baseTextHeight() / 2.0f, textColor, shadow, mode, 0);
            matrix.translate(0.0f, 0.0f, -textZOffset);
        }

        public static void drawStringWithCorner(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, float textZOffset, float extraX, float extraY, int textColor, boolean shadow, TextRenderMode mode, int bgColor, float cornerSize) {
            drawStringWithBackground(matrix, bufferSource, text, x, y, textZOffset, extraX, extraY, textColor, shadow, mode, bgColor, cornerSize, true);
        }

        public static void drawStringWithDefaultCorner(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, float textZOffset, float extraX, float extraY, int textColor, boolean shadow, TextRenderMode mode, int bgColor) {
            // The corner size is derived from the box height (base text height plus extraY)
            // through Fonts.scaleHeight, so taller boxes get rounder corners.
            drawStringWithCorner(matrix, bufferSource, text, x, y, textZOffset, extraX, extraY, textColor, shadow, mode, bgColor, Fonts.scaleHeight(Fonts.baseTextHeight() + extraY));
        }

        /**
         * Draws one character at a time, each coloured by calculateNormal at its own x. Each draw
         * returns the next x, so the gradient follows the measured layout. Example: "ab" at 10.5
         * with 'a' measuring 6 puts 'b' at 16, since each step truncates to int.
         */
        private static int drawCharsWithGradient(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, int originalColor, boolean shadow, TextRenderMode mode, int bgColor) {
            float position = x;
            for (int ind = 0; ind < text.length(); ind++) {
                int charColor = ChromaMode.calculateNormal(originalColor, position, y);
                position = TextRenderer.TextRenderHelper.drawStringDefaultLight(matrix, bufferSource, String.valueOf(text.charAt(ind)), position, y, charColor, shadow, mode, bgColor);
            }
            return (int) position;
        }

        /**
         * NORMAL chroma mode gives a per-character gradient; any other mode computes one breathing
         * colour and draws the whole string at once.
         */
        private static int drawChromaStringCore(Matrix4f matrix, BufferSource bufferSource, String text, float x, float y, int color, boolean shadow, TextRenderMode displayMode, int bgColor) {
            if (ChromaMode.getCoreChromaMode() == ChromaMode.NORMAL) {
                return drawCharsWithGradient(matrix, bufferSource, text, x, y, color, shadow, displayMode, bgColor);
            } else {
                color = ChromaMode.calculateBreathing(color);
            }

            // Breathing chroma is drawn through the caller's buffer source
            return TextRenderer.TextRenderHelper.drawStringDefaultLight(matrix, bufferSource, text, x, y, color, shadow, displayMode, bgColor);
        }
    }
}
