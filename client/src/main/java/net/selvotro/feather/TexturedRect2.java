package net.selvotro.feather;

import net.minecraft.class_2960;

/**
 * A texture fill: a region of a texture, as UVs from 0 to 1, drawn with a tint colour.
 */
public class TexturedRect2 implements MarkerInterface {

    public final TextureUnion texture;
    public final float u;
    public final float v;
    public final float width;
    public final float height;
    public final int color;

    public TexturedRect2(TextureUnion texture, float u, float v, float width, float height, int color) {
        this.texture = texture;
        this.u = u;
        this.v = v;
        this.width = width;
        this.height = height;
        this.color = color;
    }

    public TexturedRect2(class_2960 texture, float u, float v, float width, float height, int color) {
        this(TextureUnion.ofLocation(texture), u, v, width, height, color);
    }

    /**
     * The region in pixels of a texture of the given size; a colour of -1 draws it untinted.
     */
    public TexturedRect2(class_2960 texture, float u, float v, float width, float height, int textureWidth, int textureHeight, int color) {
        this(texture, u / textureWidth, v / textureHeight, width / textureWidth, height / textureHeight, color);
    }

    public static TexturedRect2 fromIdentifierWithColor(class_2960 texture, int color) {
        return new TexturedRect2(texture, 0.0f, 0.0f, 1.0f, 1.0f, color);
    }
}
