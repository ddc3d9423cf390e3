package net.selvotro.feather;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * One line of text drawn with a shadow. The widget's size follows the text, so setting new text
 * resizes it.
 */
public class ShadowedText extends Widget implements LabelWidget {
    protected TextSequence text;
    private int color = 0xFFFFFFFF;
    private boolean shadow = true;

    public ShadowedText(TextSequence text) {
        setText(text);
    }

    public ShadowedText(class_2561 text) {
        this(TextSequence.ofComponent(text));
    }

    public ShadowedText(String text) {
        this(TextSequence.of(text));
    }

    public ShadowedText(class_5481 text) {
        this(TextSequence.ofSequence(text));
    }

    public void setText(TextSequence text) {
        this.text = text;
        setWidth(Fonts.sequenceWidth(text.toSequence()));
        setHeight(Fonts.textHeight(true));
    }

    public void setText(String text) {
        setText(TextSequence.of(text));
    }

    public void setText(class_2561 text) {
        setText(TextSequence.ofComponent(text));
    }

    public void setString(String text) {
        setText(text);
    }

    public TextSequence getText() {
        return this.text;
    }

    public void setColor(int r, int g, int b) {
        this.color = ColorUtil.rgb(r, g, b);
    }

    /**
     * Takes a packed RGB colour (alpha ignored); goes through setColor so ChromaText drops chroma.
     */
    public void setColorValue(int rgb) {
        setColor((rgb >> 16) & 0xFF, (rgb >> 8) & 0xFF, rgb & 0xFF);
    }

    public void setColor(ColorSetting color) {
        setChroma(color);
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
    }

    /**
     * Plain text takes the setting's stored color; chroma is drawn only by ChromaText.
     */
    public void setChroma(ColorSetting chroma) {
        this.color = chroma.getRgb();
    }

    /**
     * The color to draw with, its alpha scaled by the given factor.
     */
    protected int computeColor(float alpha) {
        return ColorUtil.multiplyAlpha(this.color, alpha);
    }

    public Widget asWidget() {
        return this;
    }

    @Override
    protected void renderContent(GuiContext guiContext, float alphaCoefficient) {
        var textStyle = TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(computeColor(alphaCoefficient)))
                .shadow(this.shadow)
                .build();
        guiContext.getSceneCollector().submit(new TextElement2(
                RenderStateKey.NORMAL, guiContext.createTransform(), x, y, this.text, textStyle));
    }
}
