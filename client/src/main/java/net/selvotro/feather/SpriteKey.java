/*
 * Identifies one sprite region by texture, page, position, size and padding, for use as a hash
 * key. All fields are final, so the hash is computed once in the constructor and hashCode returns
 * it. equals compares the same seven values, so equal keys always share a hash.
 */
package net.selvotro.feather;

import java.util.Objects;

import net.minecraft.class_2960;

public class SpriteKey {

    public final class_2960 texture;
    public final int page;
    public final int offsetX;
    public final int offsetY;
    public final int width;
    public final int height;
    public final int padding;

    private final int hash;

    public SpriteKey(class_2960 texture, int page, int offsetX, int offsetY, int width, int height, int padding) {
        this.texture = texture;
        this.page = page;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.width = width;
        this.height = height;
        this.padding = padding;
        // Objects.hash accepts a null texture and equals compares it with Objects.equals, so a key
        // with a null texture still hashes and compares.
        this.hash = Objects.hash(texture, page, offsetX, offsetY, width, height, padding);
    }

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SpriteKey)) return false;
        SpriteKey spriteKey = (SpriteKey) o;
        // The integer fields are compared first, so the texture comparison runs only when all of
        // them match.
        return page == spriteKey.page &&
                offsetX == spriteKey.offsetX &&
                offsetY == spriteKey.offsetY &&
                width == spriteKey.width &&
                height == spriteKey.height &&
                padding == spriteKey.padding &&
                Objects.equals(texture, spriteKey.texture);
    }

}
