package net.selvotro.feather;

/**
 * Reports the font generation, which advances whenever measured text widths go stale, so that
 * renderers can drop what they recorded with an older one.
 */
public class FontGenerationTracker {

    public int getCount() {
        return TextWidthCache.getGeneration();
    }
}
