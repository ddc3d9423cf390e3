/*
 * Text element that carries a ChromaColor and turns it into a packed color at draw time. When
 * chroma is on, the color is computed from the element's posX and posY. Constructors without a
 * color default to a non-chroma opaque white, since java.awt.Color(r, g, b) has alpha 255.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class ColoredText extends TextElement2 {
    ChromaColor style;

    public ColoredText(FormattedText text, ChromaColor color) {
        super(text);
        this.style = color;
    }

    public ColoredText(class_2561 text, ChromaColor color) {
        super(text);
        this.style = color;
    }

    public ColoredText(String text, ChromaColor color) {
        super(text);
        this.style = color;
    }

    public ColoredText(class_5481 text, ChromaColor color) {
        super(text);
        this.style = color;
    }

    public ColoredText(FormattedText text) {
        this(text, new ChromaColor(false, new Color(255, 255, 255)));
    }

    public ColoredText(String text) {
        this(text, new ChromaColor(false, new Color(255, 255, 255)));
    }

    public ColoredText(class_2561 text) {
        this(text, new ChromaColor(false, new Color(255, 255, 255)));
    }

    public ColoredText(class_5481 text) {
        this(text, new ChromaColor(false, new Color(255, 255, 255)));
    }

    @Override
    public void setStyle(ChromaColor style) {
        this.style = style;
    }

    @Override
    protected int colorWithAlpha(float alpha) {
        // The style color's own alpha is multiplied by the given factor and rounded. For a style
        // alpha of 255 and an alpha of 0.5F, the result alpha is Math.round(127.5F) = 128.
        int coreCalculate;
        
        if (this.style.isChroma()) {
            coreCalculate = ColorCalculator.coreCalculate(this.style, this.posX, this.posY);
        } else {
            coreCalculate = this.style.getRgb();
        }

        return ColorUtil.fromRgba(ColorUtil.red(coreCalculate), ColorUtil.green(coreCalculate), ColorUtil.blue(coreCalculate), Math.round(ColorUtil.alpha(coreCalculate) * alpha));
    }

    /**
     * Replaces the whole style, so any chroma setting is dropped in favor of a fixed opaque color.
     */
    @Override
    public void setColorRgb(int r, int g, int b) {
        this.style = new ChromaColor(false, new Color(r, g, b));
    }
}
