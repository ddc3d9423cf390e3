/*
 * Immutable texture region with normalised UV corners, a colour, and a hash code computed once in
 * the constructor. The pixel-based constructors divide by the texture size. The of factories cover
 * the whole texture, using colour 0xFFFFFFFF or a given colour.
 */
package net.selvotro.feather;

public class TintedTextureRegion implements Marker5 {

    public final net.minecraft.class_2960 texture;
    public final float u0, v0, u1, v1;
    public final int color;

    public final int hash;

    public static TintedTextureRegion of(final net.minecraft.class_2960 texture) {
        return new TintedTextureRegion(texture, 0, 0, 1, 1, 0xFFFFFFFF);
    }

    public static TintedTextureRegion of(final net.minecraft.class_2960 texture, int color) {
        return new TintedTextureRegion(texture, 0, 0, 1, 1, color);
    }

    public TintedTextureRegion(
        final net.minecraft.class_2960 texture,
        final float u0,
        final float v0,
        final float u1,
        final float v1,
        final int color
    ) {
        this.texture = texture;
        this.u0 = u0;
        this.v0 = v0;
        this.u1 = u1;
        this.v1 = v1;
        this.color = color;

        // Standard 31-multiplier combination over the texture, u0, v0, u1, v1 and the colour. A
        // null texture contributes 0.
        this.hash = 31 * (31 * (31
                * (31 * (31 * (texture != null ? texture.hashCode() : 0) + Float.hashCode(u0)) + Float.hashCode(v0))
                + Float.hashCode(u1)) + Float.hashCode(v1)) + color;
    }

    public TintedTextureRegion(
        final net.minecraft.class_2960 texture,
        final float u,
        final float v,
        final int w,
        final int h,
        final int texWidth,
        final int texHeight
    ) {
        this(texture, u, v, w, h, texWidth, texHeight, 0xFFFFFFFF);
    }

    public TintedTextureRegion(
        final net.minecraft.class_2960 texture,
        final float u,
        final float v,
        final int w,
        final int h,
        final int texWidth,
        final int texHeight,
        final int color
    ) {
        // Each pixel value is multiplied by the reciprocal of the texture size. For example, u=16
        // and w=32 on a 256-wide texture give u0 0.0625 and u1 0.125.
        this(texture, u * (1f / (float) texWidth), v * (1f / (float) texHeight), w * (1f / (float) texWidth), h * (1f / (float) texHeight), color);
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
