/*
 * Holds one formatted text, sizes itself from it and, when drawn, queues the text with its colour,
 * shadow and current opacity onto a HudLayerRenderer layer. The constructors load text through
 * accept or the append methods. A text of zero width resets the widget through finish to zero size
 * and the shared empty text. Width is the scaled text width, capped by maxWidth unless that is -1
 * or lower.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_2561;
import net.minecraft.class_5481;

import org.jetbrains.annotations.NotNull;
import org.joml.Matrix4f;

public class TextWidget extends UiElement implements TextSink{
    private static final FormattedText EMPTY_TEXT = FormattedText.plain("");
    /**
     * Looked up once per widget; get() runs on every draw.
     */
    Provider<HudLayerRenderer> renderQueueProvider2 = GuiceServices.getProvider(HudLayerRenderer.class);
    protected FormattedText text;
    protected int red = 255;
    protected int green = 255;
    protected int blue = 255;
    protected float maxWidth = -1;
    protected boolean shadow = false;

    public TextWidget(FormattedText fmtText) {
        this.accept(fmtText);
    }

    public TextWidget(class_2561 mcText) {
        this.appendText(mcText);
    }

    public TextWidget(class_5481 mcStyledText) {
        this.appendOrdered(mcStyledText);
    }

    public TextWidget(String unstyledText) {
        this.appendText(unstyledText);
    }

    public TextWidget(FormattedText fmtText, boolean isShadowed) {
        this(fmtText);
        this.setShadow(isShadowed);
    }

    public TextWidget(class_2561 mcText, boolean isShadowed) {
        this(mcText);
        this.setShadow(isShadowed);
    }

    public TextWidget(class_5481 mcStyledText, boolean isShadowed) {
        this(mcStyledText);
        this.setShadow(isShadowed);
    }

    public TextWidget(String unstyledText, boolean isShadowed) {
        this(unstyledText);
        this.setShadow(isShadowed);
    }

    /**
     * Packs the stored RGB with an alpha of opacity times 255, truncated, so opacity 0.5 gives
     * alpha 127.
     */
    protected int alphaColor(float opacity) {
        return ColorUtil.argb(red, green, blue, (int) (opacity * 255.0F));
    }

    @Override
    protected void onDrawContent(float opacity) {
        // Text below 0.1 opacity is skipped before any translation, so nothing needs undoing.
        if (opacity < 0.1f) {
            return;
        }

        // The layoutX shift is in place while the model matrix is copied below and is reversed
        // after submission, so later drawing is unaffected.
        RenderMatrices.translate(0, 0, layoutX);

        final Placement service = new Placement(
                ValueKey.DEFAULT_PRIMARY,
                new Matrix4f(RenderMatrices.currentModelMatrix()),
                absoluteX / scale,
                    absoluteY,
                    text,
                    TextStyle2.Builder.obtain()
                            .textBrush(new SolidColor(alphaColor(opacity)))
                            .shadow(shadow)
            .build()
        );

        renderQueueProvider2.get().submitForLayer(17, service);

        RenderMatrices.translate(0, 0, -layoutX);
    }

    @Override
    public void finish() {
        text = EMPTY_TEXT;
        setHeight(0);
        applyMaxWidth(0);
    }

    @Override
    public void accept(@NotNull FormattedText fmtText) {
        if (fmtText.getWidth() == 0) {
            finish();
            return;
        }

        text = fmtText;

        final float fontSize = TextRenderHelper.getLineHeight();
        // Height is one line at the current scale; width is the scaled text width, e.g. text width
        // 100 at scale 0.5 gives 50 before the cap.
        setHeight(fontSize * scale);
        applyMaxWidth(text.getWidth() * scale);
    }

    protected void applyMaxWidth(float width) {
        // With maxWidth 40 a width of 50 becomes 40; with maxWidth -1 it stays 50.
        if (maxWidth > -1 && width > maxWidth) {
            width = maxWidth;
        }
        setWidth(width);
    }

    /**
     * The new colour takes effect on the next draw, through alphaColor.
     */
    @Override
    public void setRgb(int red, int green, int blue) {
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public void setShadow(boolean isShadowed) {
        this.shadow = isShadowed;
    }

    @Override
    public FormattedText getStyle() {
        return text;
    }

    public float getMaxWidth() {
        return maxWidth;
    }

    /**
     * Applies only at the next accept or finish; the current width is not recalculated here.
     */
    public void setMaxWidth(float width) {
        this.maxWidth = width;
    }
}
