/*
 * Holds a colour and a chroma flag, stored by Gson under the names chroma and color, and chooses
 * how to produce an RGB value from them. With chroma off, getRgbAt and getCurrentRgb both return
 * the fixed colour's packed value. With chroma on, getRgbAt passes that value with an x and y
 * position to ChromaMode.coreCalculate, and getCurrentRgb takes ItemRenderUtil's rainbow colour
 * instead.
 */
package net.selvotro.feather;

import com.google.gson.annotations.SerializedName;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class ChromaColor {
    @SerializedName("chroma") private boolean chroma;
    @SerializedName("color") @NotNull private Color color;

    public ChromaColor(boolean isChroma, @NotNull Color color) {
        this.chroma = isChroma;
        this.color = color;
    }

    public int getRgb() {
        // Color.getRGB packs alpha, red, green and blue into one int, with alpha in the top byte.
        return this.color.getRGB();
    }

    public int getRgbAt(int posX, int posY) {
        return isChroma() ? ChromaMode.coreCalculate(getRgb(), posX, posY) : getRgb();
    }

    public int getCurrentRgb() {
        return isChroma() ? ItemRenderUtil.getRainbowColor() : getRgb();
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
