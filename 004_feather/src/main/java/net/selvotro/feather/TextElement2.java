/*
 * UI element that holds one formatted text run and draws it on the HUD as a StyledLabel, tinted
 * with its RGB colour and the frame's alpha, optionally with a shadow. writeText stores the text
 * and sizes the element: height is scale times the base item size, and width is scale times the
 * text width, capped by maxWidth. Text of zero width clears the element through flush. The bold
 * flag sets only the shadow.
 */
package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.jetbrains.annotations.NotNull;

public class TextElement2 extends UiElement implements TextSink {

    private static final FormattedText EMPTY2 = FormattedText.ofPlain("");

    protected FormattedText text;

    protected int red = 255;
    protected int green = 255;
    protected int blue = 255;

    /**
     * -1 means no cap; any larger value limits the width set by setTextWidth, e.g. maxWidth 50
     * with text 80 wide gives 50.
     */
    protected float maxWidth = -1;
    protected boolean shadow = false;

    public TextElement2(FormattedText text) {
        writeText(text);
    }

    public TextElement2(class_2561 text) {
        writeComponent(text);
    }

    public TextElement2(class_5481 text) {
        writeOrderedText(text);
    }

    public TextElement2(String str) {
        writeString(str);
    }

    /**
     * Bold is applied after the text is written and changes only the shadow.
     */
    public TextElement2(FormattedText text, boolean bold) {
        this(text);
        setBold(bold);
    }

    public TextElement2(class_2561 text, boolean bold) {
        this(text);
        setBold(bold);
    }

    public TextElement2(class_5481 text, boolean bold) {
        this(text);
        setBold(bold);
    }

    public TextElement2(String str, boolean bold) {
        this(str);
        setBold(bold);
    }

    protected int colorWithAlpha(float alpha) {
        // Alpha is scaled to 0–255 and truncated, e.g. alpha 0.5 gives 127.
        return ColorUtil.rgba(red, green, blue, (int)(alpha * 255f));
    }

    @Override
    protected void renderOverlay(HudRenderState state, float alpha) {
        // Below 0.1 alpha, no label is submitted at all.
        if (alpha < 0.1f) {
            return;
        }

        MatrixHolder transform = state.wrapRenderSource();
        // For a 2D transform, a non-zero offset is rounded and added to depth, e.g. offset 2.6
        // adds 3; other transforms are used unchanged.
        if (offset != 0f && transform.is2D()) {
            transform = new MatrixHolder(transform.getMat3x2(), transform.getDepth() + Math.round(offset));
        }

        StyledLabel label = new StyledLabel(
            HashedKey.PRIMARY,
            transform,
            posX / scale, posY,
            text,
            RenderState2.RenderStateBuilder.builder()
                .color(new ColorModulator(colorWithAlpha(alpha)))
                .shadow(shadow)
                .build()
        );

        state.getModelRenderer().submit((DrawCommand) label);
    }

    @Override
    public void flush() {
        text = EMPTY2;
        setHeight(0f);
        setTextWidth(0f);
    }

    @Override
    public void writeText(@NotNull FormattedText wrappedText) {
        // Zero-width text counts as empty: flush sets the text to EMPTY2 and both sizes to 0.
        if (wrappedText.getWidth() == 0) {
            flush();
            return;
        }

        text = wrappedText;
        setHeight(scale * ItemRenderUtil.getBaseSize());
        setTextWidth(scale * text.getWidth());
    }

    protected void setTextWidth(float width) {
        if (maxWidth > -1 && width > maxWidth) {
            width = maxWidth;
        }

        setWidth(width);
    }

    @Override
    public void setColorRgb(int r, int g, int b) {
        red = r;
        green = g;
        blue = b;
    }

    @Override
    public void setBold(boolean bold) {
        shadow = bold;
    }

    @Override
    public FormattedText getStyleText() {
        return text;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    /**
     * Takes effect only on the next setTextWidth call; the current width stays until text is
     * written again.
     */
    public void setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
    }
}
