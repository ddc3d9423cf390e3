/*
 * Packs frames of one size into atlas textures. The row width stays within preferredSize, and the
 * UV scales give one frame's share of an atlas. hashCode covers only preferredSize and the cell
 * size, so isSameLayout ignores frame count.
 */
package net.selvotro.feather;

public class TextureLayout {

    public int sourceWidth;
    public int sourceHeight;
    public int cellWidth;
    public int cellHeight;
    public int atlasCount;
    public int atlasWidth;
    public int atlasHeight;
    public int tilesPerRow;
    public int tilesPerColumn;
    public int tilesPerAtlas;
    public int preferredSize;
    public float uScale;
    public float vScale;

    protected int cachedHash = -1;

    public TextureLayout(int preferredTextureSize) {
        this.preferredSize = preferredTextureSize;
    }

    /**
     * Example with preferredSize 1024, 100x100 frames and 50 frames: 10 tiles per row, 5 rows, 500
     * in total height, one atlas 1000 by 500, uScale 0.1 and vScale 0.2.
     */
    public void layout(int decodedWidth, int decodedHeight, int frameCount) {
        this.sourceWidth = decodedWidth;
        this.sourceHeight = decodedHeight;

        this.cellWidth = decodedWidth;
        this.cellHeight = decodedHeight;

        this.tilesPerRow = (int) Math.floor(preferredSize / (float) decodedWidth);

        final float totalTileRows = (float) Math.ceil(frameCount / (float) this.tilesPerRow);

        final float sumTexturesHeight = totalTileRows * (float) decodedHeight;
        // This is the number of preferredSize-high slices the rows need. atlasHeight is then the
        // total height split evenly across those slices.
        final int atlasTextureHeight = (int) Math.ceil(sumTexturesHeight / (float) preferredSize);
        this.atlasHeight = (int) (sumTexturesHeight / (float) atlasTextureHeight);

        this.tilesPerColumn = (int) Math.floor(this.atlasHeight / (float) decodedHeight);

        // A single row with fewer frames than fit is narrowed to the frame count. With 3 frames of
        // 100 and size 1024, the row drops from 10 tiles to 3, making the atlas 300 wide and
        // uScale one third.
        if (this.tilesPerColumn == 1 && frameCount < this.tilesPerRow) {
            this.tilesPerRow = frameCount;
        }

        this.tilesPerAtlas = this.tilesPerRow * this.tilesPerColumn;
        this.atlasCount = (int) Math.ceil((float) frameCount / (float) tilesPerAtlas);

        this.atlasWidth = this.tilesPerRow * decodedWidth;
        this.atlasHeight = this.tilesPerColumn * decodedHeight;

        this.uScale = decodedWidth / (float) this.atlasWidth;
        this.vScale = decodedHeight / (float) this.atlasHeight;
    }

    @Override
    public int hashCode() {
        // The first call fixes the value, and layout does not reset cachedHash, so call hashCode
        // only after layout. A hash that comes out as -1 is recomputed on every call.
        if (this.cachedHash != -1) {
            return this.cachedHash;
        }

        this.cachedHash = FunctionUtils.hashInts(this.preferredSize, this.cellWidth, this.cellHeight);
        return this.cachedHash;
    }

    public boolean isSameLayout(TextureLayout right) {
        if (right == null) {
            return false;
        }
        return this.hashCode() == right.hashCode();
    }
}
