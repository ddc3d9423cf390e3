/*
 * Works out how equal-sized tiles pack into one or more textures whose sides stay within
 * maxTextureSize, and the UV scale of one tile. Call configure before reading the layout fields.
 * hashCode and isSameGrid compare grids by maximum size and padded tile size only.
 */
package net.selvotro.feather;

public class AtlasGrid {
    public int tileWidth;
    public int tileHeight;
    public int paddedTileWidth;
    public int paddedTileHeight;
    public int textureCount;
    public int textureWidth;
    public int textureHeight;
    public int columns;
    public int rows;
    public int tilesPerTexture;
    public int maxTextureSize;
    public float uScale;
    public float vScale;
    protected int cachedHash = -1;

    public AtlasGrid(int maxTextureSize) {
        this.maxTextureSize = maxTextureSize;
    }

    /**
     * With max 1024, 100 by 50 tiles and 50 tiles: 10 columns, 5 rows, one 1000 by 250 texture,
     * uScale 0.1, vScale 0.2.
     */
    public void configure(int tileWidth, int tileHeight, int tileCount) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;
        this.paddedTileWidth = tileWidth;
        this.paddedTileHeight = tileHeight;
        this.columns = (int) Math.floor((float) this.maxTextureSize / (float) tileWidth);
        float rowCount = (float) Math.ceil((float) tileCount / (float) this.columns);
        float textureHeight = rowCount * (float) tileHeight;
        // When stacked rows pass the maximum height, that height is divided across splitCount
        // textures before whole rows are counted.
        int splitCount = (int) Math.ceil(textureHeight / (float) this.maxTextureSize);
        this.textureHeight = (int) (textureHeight / splitCount);
        this.rows = (int) Math.floor((float) this.textureHeight / (float) tileHeight);
        // A single partly filled row shrinks to the tile count, so three 100-wide tiles give a
        // 300-wide texture.
        if (this.rows == 1 && tileCount < this.columns) {
            this.columns = tileCount;
        }

        this.tilesPerTexture = this.columns * this.rows;
        this.textureCount = (int) Math.ceil((float) tileCount / (float) this.tilesPerTexture);
        this.textureWidth = this.columns * tileWidth;
        this.textureHeight = this.rows * tileHeight;
        this.uScale = (float) tileWidth / (float) this.textureWidth;
        this.vScale = (float) tileHeight / (float) this.textureHeight;
    }

    public int hashCode() {
        // Computed on the first call and kept, so it reflects the padded sizes at that moment.
        if (this.cachedHash != -1) {
            return this.cachedHash;
        } else {
            this.cachedHash = Functions.hashInts(this.maxTextureSize, this.paddedTileWidth, this.paddedTileHeight);
            return this.cachedHash;
        }
    }

    public boolean isSameGrid(AtlasGrid grid) {
        if (grid == null) {
            return false;
        } else {
            return this.hashCode() == grid.hashCode();
        }
    }
}
