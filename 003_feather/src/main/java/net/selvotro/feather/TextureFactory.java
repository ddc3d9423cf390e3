package net.selvotro.feather;

public class TextureFactory {


    /**
     * A single shared instance built with no options, so every caller gets the same object.
     */
    private final static RenderState EMPTY_TEXTURE = RenderStateBuilder.create().build();

    public static RenderState getEmptyTexture() {
        return EMPTY_TEXTURE;
    }

    public static RenderState fromColor(int color) {
        return RenderStateBuilder.create()
                .setPrimary(new SolidColor(color))
                .build();
    }

    /**
     * Same as fromColor, except that the enabled flag is also set.
     */
    public static RenderState fromColorRepeated(int rgb) {
        return RenderStateBuilder.create()
                .setPrimary(new SolidColor(rgb))
                .setEnabled(true)
                .build();
    }

    /**
     * The shadow flag follows textShadow. Chroma colours keep only their alpha in an IdPayload;
     * other colours keep their RGB in a SolidColor.
     */
    public static RenderState fromStyle(SimpleHUDElementConfig config) {
        RenderStateBuilder builder = RenderStateBuilder.create()
                .setEnabled(config.textShadow);

        if (config.textColor.isChroma()) {
            builder.setPrimary(new IdPayload(config.textColor.getColor().getAlpha()));
        } else {
            builder.setPrimary(new SolidColor(config.textColor.getRgb()));
        }
        return builder.build();
    }

}
