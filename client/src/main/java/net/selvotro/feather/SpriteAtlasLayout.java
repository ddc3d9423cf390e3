/*
 * Sizes an atlas grid for equally sized frames, builds a fixed table of UV floats, then shifts
 * that table per frame. configure must run first to set the tile, column, row and texture sizes;
 * initVertices fills vertexBuffer from them; fillFrameVertices copies the table into a caller's
 * buffer with the shifted part moved to the frame's tile. Tile 0 never holds a frame, hence the
 * minus one in capacity checks.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

/**
 * Packs animation frames into atlas textures and builds the matching UV buffer.
 */
public class SpriteAtlasLayout extends AtlasGrid {

    //region Cape Layout Coordinates

    public static RegionSpec capeBackRegion = RegionSpec.of(384, 32, 320, 512, 704, 544);
    public static RegionSpec capeFrontRegion = RegionSpec.of(32, 32, 320, 512, 704, 544);
    public static RegionSpec capeLeftRegion = RegionSpec.of(0, 32, 32, 512, 704, 544);
    public static RegionSpec capeRightRegion = RegionSpec.of(352, 32, 32, 512, 704, 544);
    public static RegionSpec capeTopRegion = RegionSpec.of(32, 0, 320, 32, 704, 544);
    public static RegionSpec capeBottomRegion = RegionSpec.of(352, 1, 320, 31, 704, 544);

    public static RegionSpec leftPanelRegion = RegionSpec.of(320, 0, -320, 512, 384, 576);
    public static RegionSpec centerPanelRegion = RegionSpec.of(32, 32, 320, 512, 384, 576);
    public static RegionSpec topEdgeRegion = RegionSpec.of(0, 32, 32, 512, 384, 576);
    public static RegionSpec bottomEdgeRegion = RegionSpec.of(352, 32, 32, 512, 384, 576);
    public static RegionSpec sideRegionA = RegionSpec.of(32, 0, 320, 32, 384, 576);
    public static RegionSpec sideRegionB = RegionSpec.of(0, 544, 320, 32, 384, 576);

    //endregion

    private static final int MAX_SEARCH_STEPS = 50;

    /**
     * Matches what initVertices writes: two grids of 4 by 16 points (256 floats), two row strips
     * of 16 by 2 (128) and two pair strips of 4 by 2 (32).
     */
    public static final int VERTEX_BUFFER_SIZE = 416;

    private FloatBuffer vertexBuffer;

    public SpriteAtlasLayout(int maxTextureSize) {
        super(maxTextureSize);
    }

    @Override
    public void configure(int tileWidth, int tileHeight, int frameCount) {
        this.tileWidth = tileWidth;
        this.tileHeight = tileHeight;

        // Tiles of 100 by 100 pad to 55 by 106; with maxTextureSize 1024 that gives 18 columns and
        // a texture width of 990.
        this.paddedTileWidth = (int) Math.ceil(tileWidth * 0.54545456F);
        this.paddedTileHeight = (int) Math.ceil(tileHeight * 1.055147F);
        this.columns = (int) Math.floor(((float) maxTextureSize / paddedTileWidth));
        this.textureWidth = columns * paddedTileWidth;
        this.textureHeight = maxTextureSize;

        int minFrames = frameCount;
        int steps = 0;
        // Each pass spreads the needed height over as few textures as fit under the maximum and
        // checks that all frames fit with one tile per texture reserved; if not, it adds one row
        // and retries, at most 50 times. With 30 frames and the numbers above: 2 rows, height 212,
        // one texture of 36 tiles, and 35 >= 30 ends the loop.
        while (steps < MAX_SEARCH_STEPS) {
            ++steps;
            float requiredHeight = (float) (Math.ceil((float)minFrames / columns) * paddedTileHeight);
            this.textureCount = (int) Math.ceil(requiredHeight / maxTextureSize);
            // Splits the height evenly: 2120 over 1024-pixel textures gives 3 textures of 706,
            // each holding 6 rows of 106.
            this.textureHeight = (int) (requiredHeight / textureCount);
            this.rows = (int) Math.floor(textureHeight / (float)paddedTileHeight);
            this.tilesPerTexture = columns * rows;
            if (textureCount * (tilesPerTexture - 1) >= frameCount) {
                break;
            }
            minFrames = minFrames + columns;
        }

        this.textureHeight = MathUtils.clampInt(textureHeight, paddedTileHeight, maxTextureSize);
        this.rows = (int) Math.floor(textureHeight / (float)paddedTileHeight);
        // A single row is widened to hold every frame plus the reserved tile: 5 frames make it 6
        // padded tiles wide.
        if (rows == 1) {
            this.textureWidth = (frameCount + 1) * paddedTileWidth;
            this.tilesPerTexture = frameCount + 1;
        } else {
            this.tilesPerTexture = columns * rows;
        }

        this.uScale = paddedTileWidth / (float) textureWidth;
        this.vScale = paddedTileHeight / (float) textureHeight;
    }

    @Override
    public int hashCode() {
        if (cachedHash != -1) return cachedHash;
        return cachedHash = Functions.hashInts(maxTextureSize, paddedTileWidth, paddedTileHeight, textureWidth, textureHeight);
    }

    /**
     * Requires initVertices to have run first; absolute puts leave the position of both buffers
     * unchanged, and entries before UV_OFFSET_BACK * 2 are copied unshifted.
     */
    public void fillFrameVertices(int frame, FloatBuffer buffer) {
        for (int i = 0; i < CloakRenderLayer.UV_OFFSET_BACK * 2; i++) {
            buffer.put(i + 0, vertexBuffer.get(i + 0));
            buffer.put(i + 1, vertexBuffer.get(i + 1));
        }

        // Frames start at tile 1 and wrap every tilesPerTexture - 1 frames: with 36 tiles and 18
        // columns, frame 20 maps to tile 21, shifted 3 tiles right and 1 row down.
        int frameX = frame % (tilesPerTexture - 1) + 1;
        int uOffset = frameX % columns;
        int vOffset = frameX / columns;

        for (int i = CloakRenderLayer.UV_OFFSET_BACK * 2; i < vertexBuffer.capacity(); i += 2) {
            float u = vertexBuffer.get(i);
            float v = vertexBuffer.get(i + 1);
            buffer.put(i, u + uOffset * uScale);
            buffer.put(i + 1, v + vOffset * vScale);
        }
    }

    public void initVertices() {
        this.vertexBuffer = FloatBuffer.allocate(VERTEX_BUFFER_SIZE);

        float floatPaddedTextureWidth = this.paddedTileWidth / (float) this.textureWidth;
        float floatPaddedTextureHeight = this.paddedTileHeight / (float) this.textureHeight;

        // Relative puts fill the buffer from position 0 in call order, so reordering these calls
        // moves the floats that fillFrameVertices splits at UV_OFFSET_BACK.
        addGridRegion(vertexBuffer, leftPanelRegion, floatPaddedTextureWidth, floatPaddedTextureHeight);
        addGridRegion(vertexBuffer, centerPanelRegion, floatPaddedTextureWidth, floatPaddedTextureHeight);
        addRowStrip(vertexBuffer, topEdgeRegion, floatPaddedTextureWidth, floatPaddedTextureHeight);
        addFlippedRowStrip(vertexBuffer, bottomEdgeRegion, floatPaddedTextureWidth, floatPaddedTextureHeight);
        addPairStrip(vertexBuffer, sideRegionA, floatPaddedTextureWidth, floatPaddedTextureHeight);
        addPairStrip(vertexBuffer, sideRegionB, floatPaddedTextureWidth, floatPaddedTextureHeight);
    }

    private void addGridRegion(
            FloatBuffer buffer,
            RegionSpec region,
            float floatPaddedTextureWidth,
            float floatPaddedTextureHeight
    ) {
        // Points are written column by column: 4 columns a third of the width apart and 16 rows a
        // fifteenth of the height apart, reaching both edges; a negative width runs the columns
        // leftward.
        float u0 = region.x;
        for (int i = 0; i < 4; i++) {
            float v0 = region.y;
            for (int j = 0; j < 16; j++) {
                buffer.put(u0 * floatPaddedTextureWidth).put(v0 * floatPaddedTextureHeight);
                v0 += region.height / 15.0F;
            }
            u0 += region.width / 3.0F;
        }
    }

    private void addRowStrip(
            FloatBuffer buffer,
            RegionSpec region,
            float floatPaddedTextureWidth,
            float floatPaddedTextureHeight
    ) {
        float v0 = region.y;
        // Row by row, each row writes the left edge point, then the right one.
        for (int j = 0; j < 16; j++) {
            float u0 = region.x;
            for (int i = 0; i < 2; i++) {
                buffer.put(u0 * floatPaddedTextureWidth).put(v0 * floatPaddedTextureHeight);
                u0 += region.width;
            }
            v0 += region.height / 15.0F;
        }
    }

    private void addFlippedRowStrip(
            FloatBuffer buffer,
            RegionSpec region,
            float floatPaddedTextureWidth,
            float floatPaddedTextureHeight
    ) {
        float v0 = region.y;
        for (int j = 0; j < 16; j++) {
            // Like addRowStrip, but each row starts at the right edge and steps left.
            float u0 = region.x + region.width;
            for (int i = 1; i >= 0; i--) {
                buffer.put(u0 * floatPaddedTextureWidth).put(v0 * floatPaddedTextureHeight);
                u0 -= region.width;
            }
            v0 += region.height / 15.0F;
        }
    }

    private void addPairStrip(
            FloatBuffer buffer,
            RegionSpec region,
            float floatPaddedTextureWidth,
            float floatPaddedTextureHeight
    ) {
        float u0 = region.x;
        // Four columns a third of the width apart, each with a top point and one a full height
        // lower.
        for (int i = 0; i < 4; i++) {
            float v0 = region.y;
            for (int j = 0; j < 2; j++) {
                buffer.put(u0 * floatPaddedTextureWidth).put(v0 * floatPaddedTextureHeight);
                v0 += region.height;
            }
            u0 += region.width / 3.0F;
        }
    }
}
