package net.selvotro.feather;

/**
 * GL accepts 1, 2, 4 or 8 as the row alignment, and the default is 4.
 */
public interface GlPixelStoreBackend {
    /**
     * Get current pixel store alignment
     * @return Pixel store alignment
     */
    int getAlignment();
    /**
     * Set the specified value as pixel store alignment
     * @param alignment Pixel store alignment
     */
    void setAlignment(int alignment);
}
