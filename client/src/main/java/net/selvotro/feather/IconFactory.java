package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * Factory for creating box icons with different styles.
 */
public class IconFactory {

    // Shared style with nothing set
    private static final BoxStyle DEFAULT_ICON = BoxStyle.BoxStyleBuilder.obtain().build();

    /**
     * Every call returns the same shared instance, built once when the class loads, with no
     * background or border set.
     */
    public static BoxStyle defaultIcon() {
        return DEFAULT_ICON;
    }

    /**
     * Creates a box with a solid color background.
     *
     * @param color ARGB color value
     * @return Box with solid color background
     */
    public static BoxStyle solidColorIcon(int color) {
        return BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(color))
                .build();
    }

    /**
     * Creates a box with a solid color background from its components.
     *
     * @param r Red (0-255)
     * @param g Green (0-255)
     * @param b Blue (0-255)
     * @param a Alpha (0-255)
     * @return Box with solid color background
     */
    public static BoxStyle argbColorIcon(int r, int g, int b, int a) {
        return solidColorIcon(ColorUtil.argb(r, g, b, a));
    }

    /**
     * Creates a box with a texture background and tint.
     *
     * @param location The texture identifier
     * @param rgb      Tint color
     * @return Box with texture background
     */
    public static BoxStyle textureIcon(class_2960 location, int rgb) {
        return BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(TextureView.fromTextureTinted(location, rgb))
                .build();
    }

    /**
     * Creates a box with a texture background (white tint).
     *
     * @param location The texture identifier
     * @return Box with texture background
     */
    public static BoxStyle textureIcon(class_2960 location) {
        // 0xFFFFFFFF is fully opaque white in ARGB, the neutral tint for the texture.
        return textureIcon(location, 0xFFFFFFFF);
    }

    /**
     * Creates a box with styling based on a background configuration.
     *
     * @param config HUD background configuration
     * @return Styled box
     */
    public static BoxStyle styledIcon(HudBackgroundConfig config) {
        // Background and full rounding are always applied. borderColor and borderThickness are
        // read only when config.border is true, and the thickness is narrowed from double to
        // float.
        BoxStyle.BoxStyleBuilder builder = BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new SolidColor(config.backgroundColor.getRGB()))
                .setFullyRounded();

        if (config.border) {
            builder.setBorderBrush(new SolidColor(config.borderColor.getRGB()))
                    .setBorderThickness((float) config.borderThickness);
        }

        return builder.build();
    }

    /**
     * Creates a box from a sprite with tint.
     *
     * @param sprite The sprite to use
     * @param rgb    Tint color
     * @return Box with sprite background
     */
    public static BoxStyle spriteIcon(Sprite sprite, int rgb) {
        return BoxStyle.BoxStyleBuilder.obtain()
                .setBackground(new TintedSprite(sprite, rgb))
                .build();
    }

    /**
     * Creates a box from a sprite (white tint).
     *
     * @param sprite The sprite to use
     * @return Box with sprite background
     */
    public static BoxStyle spriteIcon(Sprite sprite) {
        // The same opaque white tint as the texture overload, so the sprite keeps its own colors.
        return spriteIcon(sprite, 0xFFFFFFFF);
    }
}
