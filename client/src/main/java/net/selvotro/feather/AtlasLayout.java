package net.selvotro.feather;

/**
 * Pure data holder for atlas layout constants.
 */
public class AtlasLayout {
    
    // Base tile unit (offsets are derived from this)
    private final int tileSize = 16;
    
    // Atlas canvas
    private final int canvasSize = 756;
    
    /**
     * Gets the base tile unit size.
     * 
     * @return Base tile size (16)
     */
    public int getTileSize() { return tileSize; }
    
    /**
     * Gets the size of the atlas canvas.
     * 
     * @return Canvas size (756)
     */
    public int getCanvasSize() { return canvasSize; }

    
    // Tile count used together with the tile size to derive the offsets below
    private final int tileCount = 4;
    
    // Cumulative offsets derived from tile size and tile count
    private final int startOffset = 0;
    /**
     * Worked example: 0 + 16 * 4 = 64. Each offset reads the one above it, so keep this order.
     */
    private final int bodyOffset = startOffset + tileSize * tileCount;
    private final int footerOffset = bodyOffset + tileSize * tileCount;
    /**
     * 128 + 16 * 2 = 160, and the next line gives 160 + 32 = 192.
     */
    private final int sideOffset = footerOffset + tileSize * 2;
    private final int cornerOffset = sideOffset + tileSize * 2;
    /**
     * These last two steps use tileCount * 2 = 8 instead of tileSize, giving 192 → 200 → 208.
     */
    private final int cornerEndOffset = cornerOffset + tileCount * 2;
    private final int endOffset = cornerEndOffset + tileCount * 2;

    /**
     * Gets the tile count.
     * 
     * @return Tile count (4)
     */
    public int getTileCount() { return tileCount; }

    /**
     * Gets the offset of the Start tile.
     * 
     * @return Start tile offset (0)
     */
    public int getStartOffset() { return startOffset; }
    
    /**
     * Gets the offset of the Body tiles.
     * 
     * @return Body tiles offset (64)
     */
    public int getBodyOffset() { return bodyOffset; }
    
    /**
     * Gets the offset of the Footer tile.
     * 
     * @return Footer tile offset (128)
     */
    public int getFooterOffset() { return footerOffset; }
    
    /**
     * Gets the offset of the Side tiles.
     * 
     * @return Side tiles offset (160)
     */
    public int getSideOffset() { return sideOffset; }
    
    /**
     * Gets the offset of the Corner tiles.
     * 
     * @return Corner tiles offset (192)
     */
    public int getCornerOffset() { return cornerOffset; }
    
    /**
     * Gets the offset of the CornerEnd tiles.
     * 
     * @return CornerEnd tiles offset (200)
     */
    public int getCornerEndOffset() { return cornerEndOffset; }
    
    /**
     * Gets the end offset.
     * 
     * @return End offset (208)
     */
    public int getEndOffset() { return endOffset; }
}
