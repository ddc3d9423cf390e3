/*
 * Holds a color and a chroma toggle, both serialized by Gson, and picks which packed RGB value to
 * render with. When chroma is off, every getter returns the stored color's own value. When it is
 * on, getChromaRgb hands the stored color and the screen position to ChromaMode, and getDisplayRgb
 * takes the shared ChromaState's current value.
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
        // Color.getRGB packs alpha into the top byte, so the result is ARGB.
        return this.color.getRGB();
    }

    public int getChromaRgb(int x, int y) {
        return isChroma() ? ChromaMode.coreCalculate(getRgb(), x, y) : getRgb();
    }

    public int getDisplayRgb() {
        return isChroma() ? ChromaState.getInstance().getCurrentRgb() : getRgb();
    }

    public void setChroma(boolean chroma) {
        this.chroma = chroma;
    }

    public void setColor(@NotNull Color color) {
        this.color = color;
    }

    public boolean isChroma() {
        return chroma;
    }

    @NotNull
    public Color getColor() {
        return color;
    }

}
