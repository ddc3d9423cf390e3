/*
 * Text whose colour comes from a ColorSetting: when chroma is on, the colour is computed by
 * ChromaMode from the setting and the text's x and y, otherwise the setting's fixed RGB is used,
 * and either way the colour's own alpha is scaled by the alpha passed in. Constructors given no
 * setting default to non-chroma white.
 */
package net.selvotro.feather;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_5481;

public class ChromaText extends ShadowedText {
    ColorSetting chroma;

    public ChromaText(TextSequence text, ColorSetting chroma) {
        super(text);
        this.chroma = chroma;
    }

    public ChromaText(class_2561 text, ColorSetting chroma) {
        super(text);
        this.chroma = chroma;
    }

    public ChromaText(String text, ColorSetting chroma) {
        super(text);
        this.chroma = chroma;
    }

    public ChromaText(class_5481 text, ColorSetting chroma) {
        super(text);
        this.chroma = chroma;
    }

    public ChromaText(TextSequence text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ChromaText(String text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ChromaText(class_2561 text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    public ChromaText(class_5481 text) {
        this(text, new ColorSetting(false, new Color(255, 255, 255)));
    }

    @Override
    public void setChroma(ColorSetting chroma) {
        this.chroma = chroma;
    }

    @Override
    protected int computeColor(float alpha) {
        int rgb;
        // markInputConsumed is called only on the chroma branch, before the per-position colour is
        // computed.
        if (chroma.isChroma()) {
            markInputConsumed();
            rgb = ChromaMode.coreCalculate(chroma, x, y);
        } else {
            rgb = chroma.getRgb();
        }
        int r = ColorUtil.getRed(rgb);
        int g = ColorUtil.getGreen(rgb);
        int b = ColorUtil.getBlue(rgb);
        int a = ColorUtil.getAlpha(rgb);
        // The incoming alpha scales the colour's alpha: a of 255 with alpha 0.5 gives
        // Math.round(127.5) = 128.
        return ColorUtil.argb(r, g, b, Math.round(a * alpha));
    }

    @Override
    public void setColor(int r, int g, int b) {
        // Replaces the whole setting, so any chroma mode that was on is turned off.
        this.chroma = new ColorSetting(false, new Color(r, g, b));
    }
}
