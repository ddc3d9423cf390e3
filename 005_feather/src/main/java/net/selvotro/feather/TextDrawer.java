/*
 * Draws strings, text components and ordered text through the client's font renderer and returns
 * the width that renderer measures. Top-level static draws queue into the shared BufferSource
 * poseStack and flush it before returning, while the nested TextBatch methods only queue into a
 * batch the caller supplies. DepthMode picks between the normal and see-through render type and
 * FontSet. Chroma either gives a whole string one colour or, in the NORMAL chroma mode, colours
 * each character by its own position. Most paths call assertOutsideWorldRender before drawing.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_5481;

public class TextDrawer {

    /**
     * Height of one line in font units; getLineHeight, the shadow offset and the background box
     * height all start from it.
     */
    private static final float lineHeight = 8f;
    private static final int fullBrightLight = 15728880;
    /**
     * Despite its name this is the buffer source every top-level draw here queues into, and each
     * of them calls endAllBatches before returning.
     */
    static final BufferSource poseStack = BufferSource.create();
    /**
     * Chosen by getFontFor and the background helpers when the mode is SEE_THROUGH; normalFont
     * covers every other mode.
     */
    static final FontSet seeThroughFont = FontSet.seeThrough(FontIds.DEFAULT);
    static final FontSet normalFont = FontSet.normal(FontIds.DEFAULT);

    /**
     * Looked up on every call, so it follows whatever renderer the client holds at that moment.
     */
    static class_327 getTextRenderer() {
        return class_310.method_1551().field_1772;
    }

    /**
     * Consults the world render context only when the world phase is active or shaders are on. If
     * the context reports being within the world, it throws when the world phase is active; with
     * shaders on but outside that phase it only logs a warning with a stack trace and lets the
     * draw go ahead.
     */
    public static void assertOutsideWorldRender() {
        boolean inWorld = Platform.inWorldPhase();
        boolean shadersActive = Platform.shadersActive();
        if (inWorld || shadersActive) {
            boolean within = ProviderFactory.get(WorldRenderContext.class).getContext().withinWorld();
            if (within) {
                if (inWorld) {
                    throw new IllegalStateException("TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase.");
                } else {
                    Log2.DebugLogger.warn("TextRenderer", "TextRenderer.text() called inside of the world render phase. This is not allowed, as it can cause text to be rendered in the wrong place or not at all with shaders. Please ensure that you are calling this method after the world render phase. StackTrace: {}", Log2.stackTrace(new IllegalStateException()));
                }
            }
        }
    }

    /**
     * Measures first, then queues with RenderMatrices's current model matrix, background 0 and
     * light 15728880, then flushes; the returned width does not depend on x or y.
     */
    public static int drawOrdered(class_5481 text, float x, float y, int color, boolean shadow) {
        assertOutsideWorldRender();
        int width = getTextRenderer().method_30880(text);
        getTextRenderer().method_22942(text, x, y, color, shadow, RenderMatrices.currentModelMatrix(), poseStack, getRenderType(DepthMode.NORMAL), 0, 15728880);
        poseStack.endAllBatches();
        return width;
    }

    public static int drawOrderedSeeThrough(class_5481 text, float x, float y, int color, boolean shadow) {
        assertOutsideWorldRender();
        int width = getTextRenderer().method_30880(text);
        getTextRenderer().method_22942(text, x, y, color, shadow, RenderMatrices.currentModelMatrix(), poseStack, getRenderType(DepthMode.SEE_THROUGH), 0, 15728880);
        poseStack.endAllBatches();
        return width;
    }

    /**
     * Same measure, queue and flush sequence as drawOrdered for a component, always with the
     * normal render type.
     */
    public static int drawText(class_2561 text, float x, float y, int color, boolean shadow) {
        assertOutsideWorldRender();
        int width = getTextRenderer().method_27525(text);
        getTextRenderer().method_27522(text, x, y, color, shadow, RenderMatrices.currentModelMatrix(), poseStack, getRenderType(DepthMode.NORMAL), 0, 15728880);
        poseStack.endAllBatches();
        return width;
    }

    /**
     * Reduces to drawStringChroma with shadow and chroma both off.
     */
    public static int drawString(String text, float x, float y, int color) {
        return drawStringShadow(text, x, y, color, false);
    }

    public static int drawStringSeeThrough(String text, float x, float y, int color) {
        return drawStringSeeThroughChroma(text, x, y, color, false, false);
    }

    public static int drawStringShadow(String text, float x, float y, int color, boolean shadow) {
        return drawStringChroma(text, x, y, color, shadow, false);
    }

    public static int drawStringSeeThroughShadow(String text, float x, float y, int color, boolean shadow) {
        return drawStringSeeThroughChroma(text, x, y, color, shadow, false);
    }

    /**
     * Colour and chroma flag come from the style; the shadow flag still comes from the caller.
     */
    public static int drawStyledString(String s, float x, float y, TextStyle style, boolean shadow) {
        return drawStringChroma(s, x, y, style.getColor(), shadow, style.isChroma());
    }

    /**
     * With chroma on, drawStringWithMode decides between per-character and whole-string colouring;
     * otherwise one string is queued with background 0 at the default light and flushed.
     */
    public static int drawStringChroma(String s, float x, float y, int color, boolean shadow, boolean chroma) {
        if (chroma) {
            return drawStringWithMode(s, x, y, color, shadow, DepthMode.NORMAL, 0);
        }
        assertOutsideWorldRender();
        int w = TextBatch.drawString(poseStack, s, x, y, color, shadow, DepthMode.NORMAL, 0);
        poseStack.endAllBatches();
        return w;
    }

    public static int drawStringSeeThroughChroma(String s, float x, float y, int color, boolean shadow, boolean chroma) {
        if (chroma) {
            return drawStringWithMode(s, x, y, color, shadow, DepthMode.SEE_THROUGH, 0);
        }
        assertOutsideWorldRender();
        int w = TextBatch.drawString(poseStack, s, x, y, color, shadow, DepthMode.SEE_THROUGH, 0);
        poseStack.endAllBatches();
        return w;
    }

    /**
     * A component with chroma gets one colour computed once from its start position, so the whole
     * component shares it. This is the only world-phase check on this path.
     */
    public static int drawTextChroma(class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {
        if (chroma) {
            color = ChromaEffects.coreCalculate(color, x, y);
        }
        assertOutsideWorldRender();
        int w = TextBatch.drawText(poseStack, text, x, y, color, shadow, DepthMode.NORMAL, 0);
        poseStack.endAllBatches();
        return w;
    }

    public static int drawTextSeeThroughChroma(class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {
        if (chroma) {
            color = ChromaEffects.coreCalculate(color, x, y);
        }
        assertOutsideWorldRender();
        int w = TextBatch.drawText(poseStack, text, x, y, color, shadow, DepthMode.SEE_THROUGH, 0);
        poseStack.endAllBatches();
        return w;
    }

    /**
     * Starts half the measured width left of x: a 40-wide string at x = 100 starts at 80. With
     * chroma, the per-character colours come from these shifted positions.
     */
    public static int drawStringCentered(String text, float x, float y, int color, boolean shadow, boolean chroma) {
        return drawStringChroma(text, x - (float) getStringWidth(text) / 2.0f, y, color, shadow, chroma);
    }

    public static int drawTextCentered(class_2561 text, float x, float y, int color, boolean shadow, boolean chroma) {
        return drawTextChroma(text, x - (float) getTextWidth(text) / 2.0f, y, color, shadow, chroma);
    }

    /**
     * In the NORMAL chroma mode each character is drawn separately with its own colour; any other
     * mode derives one breathing colour for the whole string. Both branches flush the shared
     * buffer source.
     */
    private static int drawStringWithMode(String text, float x, float y, int color, boolean shadow, DepthMode renderMode, int light) {
        if (ChromaEffects.getCoreChromaMode() == ChromaEffects.NORMAL) {
            // No check here; TextBatch.drawString runs the world-phase check once for every
            // character instead.
            int w = TextBatch.drawStringPerChar(poseStack, text, x, y, color, shadow, renderMode, light);
            poseStack.endAllBatches();
            return w;
        }
        assertOutsideWorldRender();
        color = ChromaEffects.calculateBreathing(color);
        int w = TextBatch.drawString(poseStack, text, x, y, color, shadow, renderMode, light);
        poseStack.endAllBatches();
        return w;
    }

    public static int getStringWidth(String text) {
        return getTextRenderer().method_1727(text);
    }

    /**
     * Reads the renderer straight from the client instead of through getTextRenderer; both resolve
     * to the same field.
     */
    public static int getTextWidth(class_2561 text) {
        return class_310.method_1551().field_1772.method_27525(text);
    }

    public static float getLineHeight() {
        return lineHeight;
    }

    /**
     * Adds one unit for the shadow, so 8 becomes 9 with shadow on.
     */
    public static float getLineHeightOffset(boolean shadow) {
        return getLineHeight() + (float) (shadow ? 1 : 0);
    }

    /**
     * Any mode other than SEE_THROUGH, null included, yields the normal font.
     */
    public static FontSet getFontFor(DepthMode renderMode) {
        return renderMode == DepthMode.SEE_THROUGH ? seeThroughFont : normalFont;
    }

    public static class_327.class_6415 getRenderType(DepthMode renderMode) {
        return renderMode == DepthMode.SEE_THROUGH ? class_327.class_6415.field_33994 : class_327.class_6415.field_33993;
    }

    public static class RenderState {

        public static FontSet font;
        public static DepthMode renderMode;
        public static class_327.class_6415 renderType;

    }

    /**
     * These methods only queue glyphs into the given batch and never call finish(), so the caller
     * owns flushing. They take the pose from the top of RenderMatrices's matrix stack.
     */
    public static class TextBatch {

        /**
         * Measures, then queues; it runs no world-phase check itself, and its callers in this
         * class run one first.
         */
        public static int drawText(BufferSource batch, class_2561 text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor, int light) {
            int w = getTextRenderer().method_27525(text);
            getTextRenderer().method_27522(text, x, y, color, shadow, RenderMatrices.peekPose().method_23760().method_23761(), batch, getRenderType(depthMode), backgroundColor, light);
            return w;
        }

        public static int drawString(BufferSource batch, String text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor, int light) {
            assertOutsideWorldRender();
            int w = getTextRenderer().method_1727(text);
            getTextRenderer().method_27521(text, x, y, color, shadow, RenderMatrices.peekPose().method_23760().method_23761(), batch, getRenderType(depthMode), backgroundColor, light);
            return w;
        }

        public static int drawOrdered(BufferSource batch, class_5481 text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor, int light) {
            assertOutsideWorldRender();
            int w = getTextRenderer().method_30880(text);
            getTextRenderer().method_22942(text, x, y, color, shadow, RenderMatrices.peekPose().method_23760().method_23761(), batch, getRenderType(depthMode), backgroundColor, light);
            return w;
        }

        /**
         * The three eight-argument forms fill in 0xF000F0 as the light value.
         */
        public static int drawText(BufferSource batch, class_2561 text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor) {
            return drawText(batch, text, x, y, color, shadow, depthMode, backgroundColor, 0xF000F0);
        }

        public static int drawString(BufferSource batch, String text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor) {
            return drawString(batch, text, x, y, color, shadow, depthMode, backgroundColor, 0xF000F0);
        }

        public static int drawOrdered(BufferSource batch, class_5481 text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor) {
            return drawOrdered(batch, text, x, y, color, shadow, depthMode, backgroundColor, 0xF000F0);
        }

        /**
         * A chroma style is resolved to one colour at the start position before the call, as in
         * drawTextChroma.
         */
        public static int drawText(BufferSource batch, class_2561 text, float x, float y, TextStyle style, boolean shadow, DepthMode depthMode, int backgroundColor) {
            int color = style.getColor();
            if (style.isChroma()) {
                color = ChromaEffects.coreCalculate(color, x, y);
            }
            return drawText(batch, text, x, y, color, shadow, depthMode, backgroundColor);
        }

        /**
         * Chroma strings go to drawStringWithBreathing with the style's raw colour, which that
         * method turns into per-character or breathing colours.
         */
        public static int drawString(BufferSource batch, String text, float x, float y, TextStyle style, boolean shadow, DepthMode depthMode, int backgroundColor) {
            int color = style.getColor();
            if (style.isChroma()) {
                return drawStringWithBreathing(batch, text, x, y, style.getColor(), shadow, depthMode, backgroundColor);
            }
            return drawString(batch, text, x, y, color, shadow, depthMode, backgroundColor);
        }

        /**
         * Centres both box and text on (centerX, centerY): the box is text width plus
         * horizontalPadding wide and 8 plus verticalPadding tall. For width 30, paddings 6 and 4,
         * centre (50, 20), that gives a 36 by 12 box and text drawn from (35, 16).
         */
        public static void drawStringBackground(BufferSource batch, String text, float centerX, float centerY, float padding, float horizontalPadding, float verticalPadding, int textColor, boolean textShadow, DepthMode depthMode, int bgColor, float cornerRadius, boolean bg) {
            float width = getStringWidth(text);
            float w = width + horizontalPadding;
            float h = getLineHeight() + verticalPadding;
            // With bg false only the text is drawn, still at the same centred position and z
            // offset.
            if (bg) {
                BackgroundBox.Draw.draw(batch, depthMode == DepthMode.SEE_THROUGH ? seeThroughFont : normalFont, centerX, centerY, 0.0f, w, h, bgColor, cornerRadius);
            }
            // Moves the text by padding along z relative to the box. The translation must be
            // undone right after because RenderMatrices is shared with the caller. If the draw throws, it
            // is left applied.
            RenderMatrices.translateDouble(0.0f, 0.0f, padding);
            drawString(batch, text, centerX - width / 2.0f, centerY - getLineHeight() / 2.0f, textColor, textShadow, depthMode, 0);
            RenderMatrices.translateDouble(0.0f, 0.0f, -padding);
        }

        public static void drawTextBackground(BufferSource batch, class_2561 text, float centerX, float centerY, float padding, float horizontalPadding, float verticalPadding, int textColor, boolean textShadow, DepthMode depthMode, int bgColor, float cornerRadius, boolean bg) {
            float width = getTextWidth(text);
            float w = width + horizontalPadding;
            float h = getLineHeight() + verticalPadding;
            if (bg) {
                BackgroundBox.Draw.draw(batch, depthMode == DepthMode.SEE_THROUGH ? seeThroughFont : normalFont, centerX, centerY, 0.0f, w, h, bgColor, cornerRadius);
            }
            RenderMatrices.translateDouble(0.0f, 0.0f, padding);
            drawText(batch, text, centerX - width / 2.0f, centerY - getLineHeight() / 2.0f, textColor, textShadow, depthMode, 0);
            RenderMatrices.translateDouble(0.0f, 0.0f, -padding);
        }

        public static void drawStringBackground(BufferSource batch, String text, float centerX, float centerY, float padding, float horizontalPadding, float verticalPadding, int textColor, boolean textShadow, DepthMode depthMode, int bgColor, float cornerRadius) {
            drawStringBackground(batch, text, centerX, centerY, padding, horizontalPadding, verticalPadding, textColor, textShadow, depthMode, bgColor, cornerRadius, true);
        }

        /**
         * The corner radius comes from the box height, 8 plus verticalPadding, through
         * BackgroundBox.computePadding.
         */
        public static void drawStringBackground(BufferSource batch, String text, float centerX, float centerY, float padding, float horizontalPadding, float verticalPadding, int textColor, boolean textShadow, DepthMode depthMode, int bgColor) {
            float h = TextDrawer.getLineHeight() + verticalPadding;
            float cornerRadius = BackgroundBox.computePadding(h);
            drawStringBackground(batch, text, centerX, centerY, padding, horizontalPadding, verticalPadding, textColor, textShadow, depthMode, bgColor, cornerRadius);
        }

        // Draws one character at a time so each gets its own chroma colour
        static int drawStringPerChar(BufferSource batch, String text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor) {
            // w is the pen position: each character is coloured at its own x and moves it on by
            // the width drawString returns. For "ab" at x = 10 with widths 6 and 5, the glyphs
            // land at 10 and 16 and the result is 11.
            float w = x;
            for (int i = 0; i < text.length(); ++i) {
                int charColor = ChromaEffects.calculateNormal(color, w, y);
                w += drawString(batch, String.valueOf(text.charAt(i)), w, y, charColor, shadow, depthMode, backgroundColor);
            }
            // The total advance is truncated to an int; an empty string draws nothing and returns
            // 0.
            return (int) (w - x);
        }

        /**
         * Same branching as drawStringWithMode, but it only queues into the caller's batch and
         * never flushes.
         */
        private static int drawStringWithBreathing(BufferSource batch, String text, float x, float y, int color, boolean shadow, DepthMode depthMode, int backgroundColor) {
            if (ChromaEffects.getCoreChromaMode() == ChromaEffects.NORMAL) {
                return drawStringPerChar(batch, text, x, y, color, shadow, depthMode, backgroundColor);
            }
            color = ChromaEffects.calculateBreathing(color);
            return drawString(batch, text, x, y, color, shadow, depthMode, backgroundColor);
        }

    }

    /**
     * Only SEE_THROUGH changes anything, selecting the see-through font and render type; every
     * other value falls back to the normal ones.
     */
    public static enum DepthMode {

        NORMAL,
        SEE_THROUGH;


    }

}
