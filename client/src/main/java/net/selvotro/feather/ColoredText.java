package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

/**
 * Every constructor that takes no style falls back to opaque white with chroma off.
 */
public class ColoredText extends TextWidget {
    ColorSetting style;

    public ColoredText(FormattedText text, ColorSetting style) {
        super(text);
        this.style = style;
    }

    public ColoredText(class_2561 text, ColorSetting style) {
        super(text);
        this.style = style;
    }

    public ColoredText(String text, ColorSetting style) {
        super(text);
        this.style = style;
    }

    public ColoredText(class_5481 text, ColorSetting style) {
        super(text);
        this.style = style;
    }

    public ColoredText(FormattedText text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ColoredText(String text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ColoredText(class_2561 text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ColoredText(class_5481 text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    @Override
    public void setStyle(ColorSetting style) {
        this.style = style;
    }

    @Override
    protected int alphaColor(float alpha) {
        int color;
        // Chroma colors depend on the widget's absolute position, so the same style can give
        // different colors at different places.
        if (this.style.isChroma()) color = ChromaMode.coreCalculate(this.style, absoluteX, absoluteY);
        else color = this.style.getRgb();

        // The given alpha scales the color's own alpha. For example, alpha 200 with alpha 0.5
        // gives 100.
        return ColorUtil.argb(
                ColorUtil.getRed(color),
                ColorUtil.getGreen(color),
                ColorUtil.getBlue(color),
                Math.round(ColorUtil.getAlpha(color) * alpha)
        );
    }

    @Override
    public void setRgb(int r, int g, int b) {
        // Replaces the style with a fully opaque color and turns chroma off. java.awt.Color throws
        // IllegalArgumentException for values outside 0 to 255.
        this.style = new ColorSetting(false, new Color(r, g, b));
    }
}
