/*
 * Immutable value that describes a width-by-height region at u, v inside a texture of the given
 * texture size, so it can serve as a hash key. All seven fields are final, so the hash is computed
 * once in the constructor. equals compares the same seven fields, which keeps it consistent with
 * hashCode.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2960;

public class TextureRegion2 {

    public final class_2960 texture;
    public final int width;
    public final int height;
    public final int u;
    public final int v;
    public final int textureWidth;
    public final int textureHeight;
    private final int hash;

    public TextureRegion2(class_2960 texture, int width, int height, int u, int v, int textureWidth, int textureHeight) {
        this.texture = texture;
        this.width = width;
        this.height = height;
        this.u = u;
        this.v = v;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.hash = Objects.hash(texture, width, height, u, v, textureWidth, textureHeight);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern match also returns false for null and for any other class.
        if (!(o instanceof TextureRegion2 that)) return false;
        return width == that.width && height == that.height && u == that.u && v == that.v && textureWidth == that.textureWidth && textureHeight == that.textureHeight && Objects.equals(texture, that.texture);
    }
}
