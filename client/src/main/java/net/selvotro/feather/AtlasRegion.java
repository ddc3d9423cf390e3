/*
 * Describes a pixel rectangle in a texture and precomputes its UV bounds and hash; equality checks
 * the rectangle, the layer and that both refer to the same texture object.
 */
package net.selvotro.feather;

public class AtlasRegion {
    public final TextureHandle texture;
    public final RhiTextureDesc textureInfo;
    public final int x, y;
    public final int width, height;
    public final float minU, minV, maxU, maxV;
    public final int layer;
    
    public final int cachedHash;

    public AtlasRegion(TextureHandle texture, RhiTextureDesc textureInfo, int x, int y, int width, int height, int layer) {
        this.texture = texture;
        this.textureInfo = textureInfo;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.layer = layer;

        // V is flipped: y counts from the top and V from the bottom. With a 1024-tall texture, y=0
        // and height 100 give minV=924/1024, about 0.902, and maxV=1.0.
        this.minU = (float) x / textureInfo.getWidth();
        this.minV = (float) (textureInfo.getHeight() - y - height) / textureInfo.getHeight();
        this.maxU = (float) (x + width) / textureInfo.getWidth();
        this.maxV = (float) (textureInfo.getHeight() - y) / textureInfo.getHeight();

        // textureInfo and the UVs are left out of both the hash and equals; a null texture counts
        // as 0.
        this.cachedHash = 31 * (31 * (31 * (31 * (31 * (texture != null ? texture.hashCode() : 0) + x) + y) + width) + height) + layer;
    }
    

    public boolean isDrawable() {
        return texture != null && width > 0 && height > 0;
    }

    @Override
    public int hashCode() {
        return cachedHash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        AtlasRegion other = (AtlasRegion) obj;
        // The cached hash is compared first as a quick reject before the individual fields.
        return cachedHash == other.cachedHash &&
               x == other.x &&
               y == other.y &&
               width == other.width &&
               height == other.height &&
               layer == other.layer &&
               texture == other.texture;
    }
}
