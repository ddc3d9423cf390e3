/*
 * Holds a color and a chroma flag, which Gson stores under the keys "chroma" and "color". When
 * chroma is on, colorAt passes the stored RGB value and a position to ChromaMode.coreCalculate,
 * and getChromaRgb returns Fonts.rainbowColor(). When chroma is off, both return the stored
 * color's ARGB int unchanged.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ColorSetting {
    @SerializedName("chroma")
    private boolean chroma;

    @SerializedName("color")
    @NotNull
    private Color color;

    public ColorSetting(boolean chroma, @NotNull Color color) {
        this.chroma = chroma;
        this.color = color;
    }

    public int getRgb() {
        return this.color.getRGB();
    }

    public int colorAt(int x, int y) {
        return this.isChroma() ? ChromaMode.coreCalculate(this.getRgb(), x, y) : this.getRgb();
    }

    public int getChromaRgb() {
        return this.isChroma() ? Fonts.rainbowColor() : this.getRgb();
    }

    public void setChroma(boolean chroma) {
        this.chroma = chroma;
    }

    public void setColor(@NotNull Color color) {
        this.color = color;
    }

    public boolean isChroma() {
        return this.chroma;
    }

    @NotNull
    public Color getColor() {
        return this.color;
    }
}
