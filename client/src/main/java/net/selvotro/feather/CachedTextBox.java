/*
 * Pairs a text raster cache key and a color with pixels that may have been rasterized up front.
 * create derives the key from the layout for the given box width and scale, and rasterizes only
 * when the scale is positive and the key is not yet cached. On the render thread it also needs
 * remaining nano budget, and the elapsed time is charged to TransferLimiter.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public final class CachedTextBox {

    final TextRasterCache.TextKey key;

    private final int color;

    /**
     * Null when nothing was rasterized: the scale was not positive, the key was already cached, or
     * the render-thread budget was spent.
     */
    @Nullable TextRasterCache.Pixels pixels;

    private CachedTextBox(TextRasterCache.TextKey key, int color, @Nullable TextRasterCache.Pixels pixels) {
        this.key = key;
        this.color = color;
        this.pixels = pixels;
    }

    public static CachedTextBox create(TextLayout layout, float boxWidth, float scale, int color) {
        var key = layout.createKey(boxWidth, scale);

        TextRasterCache.Pixels pixels = null;
        if (scale > 0f && !TextRasterCache.isCached(key)) {
            if (!RenderMatrices.isOnRenderThread()) {
                // Off the render thread, rasterize unconditionally
                pixels = TextRasterCache.rasterizeLayout(layout, boxWidth, scale);
            } else if (TransferLimiter.hasNanoBudget()) {
                // Render thread: rasterize only within the time budget
                long start = System.nanoTime();
                pixels = TextRasterCache.rasterizeLayout(layout, boxWidth, scale);
                TransferLimiter.addNanos(System.nanoTime() - start);
            }
        }

        return new CachedTextBox(key, color, pixels);
    }

    public int getColor() {
        return this.color;
    }

}
