package net.selvotro.feather;

import net.selvotro.feather.DrawStyle.DrawStyleBuilder;
import net.minecraft.class_2960;

public class PaintFactory {

    /**
     * Built once and shared, so every caller gets the same instance. The other factories build a
     * new style on each call.
     */
    private static final DrawStyle DEFAULT_PAINT = DrawStyleBuilder.createDefault()
            .build();

    public static DrawStyle getDefaultPaint() {
        return DEFAULT_PAINT;
    }

    /**
     * Creates a new fill type with the specified color
     *
     * @param color Color
     * @return Fill type
     */
    public static DrawStyle ofColor(int color) {
        return DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(color))
                .build();
    }

    /**
     * Creates a new fill type with the specified color
     *
     * @param r Red
     * @param g Green
     * @param b Blue
     * @param a Alpha
     * @return Fill type
     */
    public static DrawStyle ofRgba(int r, int g, int b, int a) {
        // ColorUtil.rgba packs the four channels into one int, which then goes through ofColor.
        return PaintFactory.ofColor(ColorUtil.argb(r, g, b, a));
    }

    /**
     * Creates a new fill type with the specified texture
     *
     * @param texture Texture
     * @param color   Color multiplier
     * @return Fill type
     */
    public static DrawStyle ofTexture(class_2960 texture, int color) {
        return DrawStyleBuilder.createDefault()
                .setFill(TexturedRect2.fromIdentifierWithColor(texture, color))
                .build();
    }

    /**
     * Creates a new fill type with the specified texture
     *
     * @param texture Texture
     * @return Fill type
     */
    public static DrawStyle ofTexture(class_2960 texture) {
        // -1 is 0xFFFFFFFF, every channel bit set.
        return ofTexture(texture, -1);
    }

    /**
     * Creates a new outlined fill type from a simple hud element
     *
     * @param config Configuration
     * @return Fill type
     */
    public static DrawStyle ofOutlined(SimpleHudElementConfig config) {
        // The background fill and full border are always applied. Border color and thickness are
        // added only when config.border is set.
        DrawStyleBuilder builder = DrawStyleBuilder.createDefault()
                .setFill(new ColorModulator(config.backgroundColor.getRGB()))
                .setBorderFull();

        if (config.border) {
            // The border color goes to setShadow, and borderThickness becomes the stroke width.
            builder.setShadow(new ColorModulator(config.borderColor.getRGB()))
                    .setStrokeWidth((float) config.borderThickness);
        }

        return builder.build();
    }

    /**
     * Creates a new fill type with the specified icon and color
     *
     * @param icon  Icon
     * @param color Color
     * @return Fill type
     */
    public static DrawStyle ofIcon(SpriteIcon icon, int color) {
        return DrawStyleBuilder.createDefault()
                .setFill(new IndexedTarget(icon, color))
                .build();
    }

    /**
     * Creates a new fill type with the specified icon
     *
     * @param icon Icon
     * @return Fill type
     */
    public static DrawStyle ofIcon(SpriteIcon icon) {
        // -1 sets every bit of the color, 0xFFFFFFFF.
        return ofIcon(icon, -1);
    }
}
