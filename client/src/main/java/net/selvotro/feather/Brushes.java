/*
 * Builds TextStyle2 text styles from a colour: a shared default, a solid colour with or without
 * shadow, and a style taken from a HUD background config.
 */
package net.selvotro.feather;

public class Brushes {

    /**
     * Built once and returned to every getDefault caller.
     */
    private static final TextStyle2 DEFAULT = TextStyle2.Builder.obtain().build();

    public static TextStyle2 getDefault() {
        return DEFAULT;
    }

    public static TextStyle2 fromRgba(int r, int g, int b, int a) {
        return Brushes.fromArgb(ColorUtil.argb(r, g, b, a));
    }

    public static TextStyle2 fromArgb(int argb) {
        return TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(argb))
                .build();
    }

    public static TextStyle2 fromColorAntialiased(int argb) {
        return TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(argb))
                .shadow(true)
                .build();
    }

    public static TextStyle2 fromConfig(HudBackgroundConfig backgroundConfig) {
        TextStyle2.Builder textBuilder = TextStyle2.Builder.obtain()
                .shadow(backgroundConfig.textShadow);

        // A chroma colour passes only its alpha to an AlphaKey brush; any other colour uses its
        // RGB value as a solid brush.
        if (backgroundConfig.textColor.isChroma()) {
            textBuilder.textBrush(new AlphaKey(backgroundConfig.textColor.getColor().getAlpha()));
        } else {
            textBuilder.textBrush(new SolidColor(backgroundConfig.textColor.getRgb()));
        }

        return textBuilder.build();
    }
}
