/*
 * Turns a color setting into a fill: an alpha-only key when chroma is on, otherwise solid RGB.
 */
package net.selvotro.feather;

public class FillFactory {

    public static Marker5 create(ColorSetting color) {
        if (color.isChroma()) {
            return new AlphaKey(color.getColor().getAlpha());
        } else {
            return new SolidColor(color.getRgb());
        }
    }

}
