package net.selvotro.feather;

public class TextureFactory {


    /**
     * A single shared instance built with no options, so every caller gets the same object.
     */
    private final static TextStyle2 EMPTY_TEXTURE = TextStyle2.Builder.obtain().build();

    public static TextStyle2 getEmptyTexture() {
        return EMPTY_TEXTURE;
    }

    public static TextStyle2 fromColor(int color) {
        return TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(color))
                .build();
    }

    /**
     * Same as fromColor, except that the shadow flag is also set.
     */
    public static TextStyle2 fromColorRepeated(int rgb) {
        return TextStyle2.Builder.obtain()
                .textBrush(new SolidColor(rgb))
                .shadow(true)
                .build();
    }

    /**
     * The shadow flag follows textShadow. Chroma colours keep only their alpha in an AlphaKey;
     * other colours keep their RGB in a SolidColor.
     */
    public static TextStyle2 fromStyle(SimpleHUDElementConfig config) {
        TextStyle2.Builder builder = TextStyle2.Builder.obtain()
                .shadow(config.textShadow);

        if (config.textColor.isChroma()) {
            builder.textBrush(new AlphaKey(config.textColor.getColor().getAlpha()));
        } else {
            builder.textBrush(new SolidColor(config.textColor.getRgb()));
        }
        return builder.build();
    }

}
