/*
 * Describes a rectangle of a texture atlas by pixel position and size, with precomputed texture
 * coordinates and a cached hash for use as a map or set key.
 */
package net.selvotro.feather;

public class TextureRegion3 {

    public final TextureHandle texture;
    public final TextureDesc textureInfo;
    public final int atlasX;
    public final int atlasY;
    public final int width;
    public final int height;
    public final float u0;
    public final float v1;
    public final float u1;
    public final float v0;
    public final int atlasId;
    public final int hash;

    public TextureRegion3(
            TextureHandle textureHandle,
            TextureDesc textureDesc,
            int x,
            int y,
            int width,
            int height,
            int atlasId) {
        this.texture = textureHandle;
        this.textureInfo = textureDesc;
        this.atlasX = x;
        this.atlasY = y;
        this.width = width;
        this.height = height;
        this.atlasId = atlasId;
        // Coordinates are fractions of the texture size, with v counted from the bottom edge: in a
        // 256 by 256 texture, x 16, y 32, width and height 16 give u0 0.0625, u1 0.125, v1 208/256
        // = 0.8125 and v0 224/256 = 0.875.
        this.u0 = (float) x / textureDesc.getWidth();
        this.v1 = (float) (textureDesc.getHeight() - y - height) / textureDesc.getHeight();
        this.u1 = (float) (x + width) / textureDesc.getWidth();
        this.v0 = (float) (textureDesc.getHeight() - y) / textureDesc.getHeight();

        // A null handle hashes as 0; the hash combines the same fields that equals compares.
        int hash = textureHandle != null ? textureHandle.hashCode() : 0;
        hash = 31 * hash + x;
        hash = 31 * hash + y;
        hash = 31 * hash + width;
        hash = 31 * hash + height;
        hash = 31 * hash + atlasId;
        this.hash = hash;
    }

    public boolean isValid() {
        return this.texture != null && this.width > 0 && this.height > 0;
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        TextureRegion3 other = (TextureRegion3) obj;
        // The cached hash rejects most unequal regions early; the handle is then compared by
        // identity, and textureInfo and the coordinates are not compared.
        if (hash != other.hash)
            return false;
        if (atlasX != other.atlasX)
            return false;
        if (atlasY != other.atlasY)
            return false;
        if (width != other.width)
            return false;
        if (height != other.height)
            return false;
        if (atlasId != other.atlasId)
            return false;
        return texture == other.texture;
    }
}
