/*
 * Static factories that each start from ShapeStyleBuilder.defaults() and set one kind of
 * background. The options are a shared default, a solid color, an icon sprite with a blend mode, a
 * tinted texture, or colors and a border taken from a HUD element config.
 */
package net.selvotro.feather;

import net.minecraft.class_2960;

public class Backgrounds {

    /**
     * Built once when the class loads; every getDefault call returns this same instance.
     */
    private static final ShapeStyle DEFAULT_BACKGROUND = ShapeStyle.ShapeStyleBuilder.defaults().build();

    public static ShapeStyle getDefault() {
        return DEFAULT_BACKGROUND;
    }

    public static ShapeStyle solidColor(int color) {
        return ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new SolidColor(color)).build();
    }

    /**
     * Packs the four components with ColorUtil.argb and delegates to solidColor; note that the
     * parameters here are taken in r, g, b, a order.
     */
    public static ShapeStyle rgba(int r, int g, int b, int a) {
        return solidColor(ColorUtil.argb(r, g, b, a));
    }

    public static ShapeStyle gradient(GuiIcon icon, int blendMode) {
        return ShapeStyle.ShapeStyleBuilder.defaults().setBackground(new TintedSprite(Sprite.ofLocation(icon.getIdentifier()), blendMode)).build();
    }

    /**
     * This one-argument form and the texture one below delegate with -1 as the blend mode or the
     * tint.
     */
    public static ShapeStyle gradient(GuiIcon icon) {
        return gradient(icon, -1);
    }

    public static ShapeStyle texture(class_2960 texture, int color) {
        return ShapeStyle.ShapeStyleBuilder.defaults().setBackground(TintedTextureRegion.of(texture, color)).build();
    }

    public static ShapeStyle texture(class_2960 texture) {
        return texture(texture, -1);
    }

    /**
     * Solid background from the settings color with maximum shadow. A border overlay is added only
     * when border is on, with borderThickness used as its border width.
     */
    public static ShapeStyle fromSettings(SimpleHUDElementConfig settings) {
        ShapeStyle.ShapeStyleBuilder builder = ShapeStyle.ShapeStyleBuilder.defaults()
                .setBackground(new SolidColor(settings.backgroundColor.getRGB()))
                .setMaxShadow();

        // Without a border, the style keeps the builder's default overlay and border width.
        if (settings.border) {
            builder.setOverlay(new SolidColor(settings.borderColor.getRGB()))
                    .setBorderWidth((float) settings.borderThickness);
        }
        return builder.build();
    }

}
