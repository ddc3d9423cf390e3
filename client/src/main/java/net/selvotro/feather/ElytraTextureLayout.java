/*
 * Fixed cell layout on a 16×4 segment grid, laid end to end. The back and front faces take 64
 * cells each, the left and right sides 32 each, and the top and bottom caps 8 each. The
 * constructor derives the offsets: back 0, front 64, left 128, right 160, top 192, bottom 200, end
 * 208. ElytraCloakRenderer doubles these to index (u, v) float pairs.
 */
package net.selvotro.feather;

public class ElytraTextureLayout {

    private final int segmentWidth = 16;
    private final int segmentHeight = 4;

    private final int backOffset;
    private final int frontOffset;
    private final int leftOffset;
    private final int rightOffset;
    private final int topOffset;
    private final int bottomOffset;
    private final int endOffset;

    private final int textureSize = 756;

    public ElytraTextureLayout() {
        int columns = segmentWidth;
        int rows = segmentHeight;
        int faceSize = columns * rows;
        int sideSize = columns * 2;
        int capSize = rows * 2;

        backOffset = 0;
        frontOffset = faceSize;
        leftOffset = frontOffset + faceSize;
        rightOffset = leftOffset + sideSize;
        topOffset = rightOffset + sideSize;
        bottomOffset = topOffset + capSize;
        endOffset = bottomOffset + capSize;
    }

    public int getSegmentWidth() {
        return segmentWidth;
    }

    public int getSegmentHeight() {
        return segmentHeight;
    }

    public int getBackOffset() {
        return backOffset;
    }

    public int getFrontOffset() {
        return frontOffset;
    }

    public int getLeftOffset() {
        return leftOffset;
    }

    public int getRightOffset() {
        return rightOffset;
    }

    public int getTopOffset() {
        return topOffset;
    }

    public int getBottomOffset() {
        return bottomOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public int getTextureSize() {
        return textureSize;
    }
}
