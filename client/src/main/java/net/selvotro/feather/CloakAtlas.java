/*
 * Plans how animation frames are packed into one or more atlas textures of equal height and
 * produces per-frame texture coordinates for cape geometry. layout sets the inherited cell, grid
 * and scale fields from the decoded frame size. buildUvs then uses those fields to write base
 * coordinates for cell 0 into uvBuffer. fillFrameUvs copies that buffer into a caller's buffer,
 * shifting the animated part by whole cells. The calls must run in that order, since each reads
 * what the previous one stored.
 */
package net.selvotro.feather;

import java.nio.FloatBuffer;

public class CloakAtlas extends TextureLayout {

    private static final FeatherAssert LOGGER = Assertions.forName("CloakAtlasData");

    public static TextureRegion2 FRONT_BODY = TextureRegion2.fromPixels(384, 32, 320, 512, 704, 544),
            BACK_BODY = TextureRegion2.fromPixels(32, 32, 320, 512, 704, 544),
            LEFT_SIDE = TextureRegion2.fromPixels(0, 32, 32, 512, 704, 544),
            RIGHT_SIDE = TextureRegion2.fromPixels(352, 32, 32, 512, 704, 544),
            TOP = TextureRegion2.fromPixels(32, 0, 320, 32, 704, 544),
            BOTTOM = TextureRegion2.fromPixels(352, 1, 320, 31, 704, 544);
    /**
     * Only this set of regions is read by buildUvs.
     */
    public static TextureRegion2 FRONT_HEAD = TextureRegion2.fromPixels(320, 0, -320, 512, 384, 576),
            BACK_HEAD = TextureRegion2.fromPixels(32, 32, 320, 512, 384, 576),
            LEFT_ARM = TextureRegion2.fromPixels(0, 32, 32, 512, 384, 576),
            RIGHT_ARM = TextureRegion2.fromPixels(352, 32, 32, 512, 384, 576),
            TOP_HEAD = TextureRegion2.fromPixels(32, 0, 320, 32, 384, 576),
            BOTTOM_HEAD = TextureRegion2.fromPixels(0, 544, 320, 32, 384, 576);

    /**
     * Caps the row-adding loop in layout; if the cap is reached, the values from the last pass
     * stand.
     */
    private static final int MAX_ITERATIONS = 50;

    /**
     * Float count matching exactly what buildUvs writes, at two floats per point: two grids of
     * segmentHeight by segmentWidth points, two arm strips of segmentWidth by 2 points and two cap
     * strips of segmentHeight by 2 points. With height 10 and width 5 that is 200 + 40 + 80 = 320.
     */
    public static final int UV_BUFFER_SIZE =
            (CapeRenderer.layout().getSegmentHeight() * CapeRenderer.layout().getSegmentWidth() * 2 * 2) +
                    (CapeRenderer.layout().getSegmentWidth() * 2 * 2 * 2) +
                    (CapeRenderer.layout().getSegmentHeight() * 2 * 2 * 2);

    private FloatBuffer uvBuffer;

    @Override
    public void layout(int decodedWidth, int decodedHeight, int frameCount) {
        this.sourceWidth = decodedWidth;
        this.sourceHeight = decodedHeight;

        // Cell size is the decoded frame size times fixed factors, rounded up to whole pixels.
        this.cellWidth = (int) Math.ceil(decodedWidth * 0.54545456F);
        this.cellHeight = (int) Math.ceil(decodedHeight * 1.055147F);

        // tilesPerRow must come out at least 1, so cellWidth must not exceed preferredSize.
        this.tilesPerRow = (int) Math.floor((float) preferredSize / this.cellWidth);
        this.atlasWidth = this.tilesPerRow * this.cellWidth;
        this.atlasHeight = preferredSize;

        int newFrameCount = frameCount;
        int safeCount = 0;
        // Lays the frames out row by row and splits the total height evenly over as many atlases
        // as preferredSize requires. It accepts once all atlases together, less one reserved cell
        // 0 each, can hold frameCount; otherwise it assumes one more row of frames and retries.
        // Example: preferredSize 1024, a 200 by 300 cell and 10 frames give 5 per row. Two rows
        // give 10 cells with 9 usable, too few; three rows give a height of 900 and 15 cells with
        // 14 usable, so the loop stops.
        while (safeCount < MAX_ITERATIONS) {
            safeCount++;
            float sumTexturesHeight = (float) (Math.ceil((float) newFrameCount / this.tilesPerRow) * this.cellHeight);
            this.atlasCount = (int) Math.ceil(sumTexturesHeight / preferredSize);

            this.atlasHeight = (int) (sumTexturesHeight / this.atlasCount);

            this.tilesPerColumn = (int) Math.floor((float) this.atlasHeight / this.cellHeight);
            this.tilesPerAtlas = this.tilesPerRow * this.tilesPerColumn;

            if (this.atlasCount * (this.tilesPerAtlas - 1) >= frameCount) break;

            newFrameCount += this.tilesPerRow;
        }

        // Clamping keeps at least one cell row and never exceeds preferredSize; tilesPerColumn is
        // recomputed from the clamped height.
        this.atlasHeight = MathUtils.clampInt(this.atlasHeight, this.cellHeight, preferredSize);
        this.tilesPerColumn = (int) Math.floor((float) this.atlasHeight / this.cellHeight);

        // With a single row of cells the atlas is widened to hold cell 0 plus every frame side by
        // side, so 10 frames give 11 cells.
        if (this.tilesPerColumn == 1) {
            this.atlasWidth = (frameCount + 1) * this.cellWidth;
            this.tilesPerAtlas = frameCount + 1;
        } else {
            this.tilesPerAtlas = this.tilesPerRow * this.tilesPerColumn;
        }

        // Fraction of the atlas that one cell covers; fillFrameUvs multiplies these by a cell's
        // column and row to move coordinates.
        this.uScale = (float) this.cellWidth / this.atlasWidth;
        this.vScale = (float) this.cellHeight / this.atlasHeight;
    }

    public CloakAtlas(int preferredSize) {
        super(preferredSize);
    }

    @Override
    public int hashCode() {
        // -1 marks the hash as not yet computed; once computed, it is returned without rereading
        // the layout fields.
        if (this.cachedHash != -1) return this.cachedHash;
        this.cachedHash = FunctionUtils.hashInts(
                preferredSize, cellWidth, cellHeight, atlasWidth, atlasHeight
        );
        return this.cachedHash;
    }

    // Atlas cell 0 is skipped so that the base is not part of the animation
    public void fillFrameUvs(int frame, FloatBuffer uvBuffer) {
        int ind;

        // Copy body UVs
        for (ind = 0; ind < CapeRenderer.layout().getFrontOffset() * 2; ind++) {
            // Absolute puts leave the destination buffer's position untouched; this leading
            // section is copied without any cell shift.
            uvBuffer.put(ind + 0, this.uvBuffer.get(ind + 0));
            uvBuffer.put(ind + 1, this.uvBuffer.get(ind + 1));
        }

        int actualFramesPerTexture = this.tilesPerAtlas - 1;
        if (actualFramesPerTexture <= 0) {
            CloakAtlas.LOGGER.fail("Invalid atlas configuration: framesPerTexture must be > 1, got {}", this.tilesPerAtlas);
        }
        // Frames wrap over the usable cells, and +1 skips cell 0. With 15 cells per atlas and 5
        // per row, frame 16 gives 16 % 14 + 1 = 3, which is column 3, row 0; frame 13 gives 14,
        // which is column 4, row 2.
        int atlasFrame = (frame % actualFramesPerTexture) + 1;
        int frameX = atlasFrame % this.tilesPerRow;
        int frameY = atlasFrame / this.tilesPerRow;
        // Apply scroll UVs
        for (ind = CapeRenderer.layout().getFrontOffset() * 2; ind < this.uvBuffer.capacity(); ind += 2) {
            float u = this.uvBuffer.get(ind);
            float v = this.uvBuffer.get(ind + 1);

            uvBuffer.put(ind, u + frameX * this.uScale);
            uvBuffer.put(ind + 1, v + frameY * this.vScale);
        }
    }

    public void buildUvs() {
        // Each call allocates a fresh buffer, and the relative puts below fill it in the fixed
        // order that UV_BUFFER_SIZE counts and fillFrameUvs indexes.
        this.uvBuffer = FloatBuffer.allocate(UV_BUFFER_SIZE);

        // Region coordinates are scaled by one cell's share of the atlas, so the base coordinates
        // address cell 0.
        float uvScaleU = (float) this.cellWidth / this.atlasWidth;
        float uvScaleV = (float) this.cellHeight / this.atlasHeight;

        writeColumnMajorUvs(this.uvBuffer, CloakAtlas.FRONT_HEAD, uvScaleU, uvScaleV);
        writeColumnMajorUvs(this.uvBuffer, CloakAtlas.BACK_HEAD,  uvScaleU, uvScaleV);
        writeRowMajorUvs(this.uvBuffer, CloakAtlas.LEFT_ARM, uvScaleU, uvScaleV);
        writeReversedUvs(this.uvBuffer, CloakAtlas.RIGHT_ARM, uvScaleU, uvScaleV);
        writeTwoRowUvs(this.uvBuffer, CloakAtlas.TOP_HEAD, uvScaleU, uvScaleV);
        writeTwoRowUvs(this.uvBuffer, CloakAtlas.BOTTOM_HEAD, uvScaleU, uvScaleV);
    }

    /**
     * Writes segmentHeight columns of segmentWidth points each. The step divides by the count
     * minus one so that the last point lands on the far edge: with segmentHeight 11 and width 320,
     * u moves in steps of 32 from x to x + 320.
     */
    private void writeColumnMajorUvs(FloatBuffer uvs, TextureRegion2 rect, float uvScaleU, float uvScaleV) {
        float texU = rect.x;
        for (int clothInd = 0; clothInd < CapeRenderer.layout().getSegmentHeight(); clothInd++) {
            float texV = rect.y;
            for (int nodeInd = 0; nodeInd < CapeRenderer.layout().getSegmentWidth(); nodeInd++) {
                float scaledU = texU * uvScaleU;
                float scaledV = texV * uvScaleV;

                uvs.put(scaledU).put(scaledV);
                texV += rect.height / (CapeRenderer.layout().getSegmentWidth() - 1);
            }
            texU += rect.width / (CapeRenderer.layout().getSegmentHeight() - 1);
        }
    }

    /**
     * For each of segmentWidth rows, writes two points, one at the left edge and one at the right
     * edge of the region.
     */
    private void writeRowMajorUvs(FloatBuffer uvs, TextureRegion2 rect, float uvScaleU, float uvScaleV) {
        float texV = rect.y;
        for (int nodeInd = 0; nodeInd < CapeRenderer.layout().getSegmentWidth(); nodeInd++) {
            float texU = rect.x;
            for (int clothInd = 0; clothInd < 2; clothInd++) {
                float scaledU = texU * uvScaleU;
                float scaledV = texV * uvScaleV;

                uvs.put(scaledU).put(scaledV);
                texU += rect.width;
            }
            texV += rect.height / (CapeRenderer.layout().getSegmentWidth() - 1);
        }
    }

    /**
     * Writes the same points as writeRowMajorUvs, but each row starts at the right edge, so the
     * order within each pair is mirrored.
     */
    private void writeReversedUvs(FloatBuffer uvs, TextureRegion2 rect, float uvScaleU, float uvScaleV) {
        float texV = rect.y;
        for (int nodeInd = 0; nodeInd < CapeRenderer.layout().getSegmentWidth(); nodeInd++) {
            float texU = rect.x + rect.width;
            for (int clothInd = 1; clothInd >= 0; clothInd--) {
                float scaledU = texU * uvScaleU;
                float scaledV = texV * uvScaleV;

                uvs.put(scaledU).put(scaledV);
                texU -= rect.width;
            }
            texV += rect.height / (CapeRenderer.layout().getSegmentWidth() - 1);
        }
    }

    /**
     * For each of segmentHeight columns, writes two points, one at the top edge and one at the
     * bottom edge of the region.
     */
    private void writeTwoRowUvs(FloatBuffer uvs, TextureRegion2 rect, float uvScaleU, float uvScaleV) {
        float texU = rect.x;
        for (int clothInd = 0; clothInd < CapeRenderer.layout().getSegmentHeight(); clothInd++) {
            float texV = rect.y;
            for (int nodeInd = 0; nodeInd < 2; nodeInd++) {
                float scaledU = texU * uvScaleU;
                float scaledV = texV * uvScaleV;

                uvs.put(scaledU).put(scaledV);
                texV += rect.height;
            }
            texU += rect.width / (CapeRenderer.layout().getSegmentHeight() - 1);
        }
    }
}
