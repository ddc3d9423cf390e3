/*
 * Builds texture-atlas packers and returns each one as an AtlasStats, so callers never deal with
 * the concrete packer classes. The single-page factories each pass the atlas size and padding to
 * one packer constructor. The paged factories give MultiPagePackingStrategy a page count, a lambda
 * that builds one packer per page index, and an algorithm tag. pack chooses among three of the
 * single-page factories from two flags.
 */
package net.selvotro.feather;

import java.util.function.IntFunction;

/**
 * Factories for the packers. Each call returns a new packer.
 */
public final class AtlasPackers {

    /**
     * The private constructor stops instances, so the class is used only through its static
     * factories.
     */
    private AtlasPackers() {
    }

    public static AtlasStats fixedGrid(int atlasWidth, int atlasHeight, int slotSize, int padding) {
        return new AtlasSlotAllocator(atlasWidth, atlasHeight, slotSize, padding);
    }

    /**
     * Unlike fixedGrid, this takes a slot size range from minSlot to maxSlot instead of one
     * slotSize.
     */
    public static AtlasStats sizedGrid(int atlasWidth, int atlasHeight, int minSlot, int maxSlot, int padding) {
        return new PowerOfTwoSlabPacker(atlasWidth, atlasHeight, minSlot, maxSlot, padding);
    }

    /**
     * The three shelf factories build the same class and differ only in the ShelfHeuristic they
     * pass.
     */
    public static AtlasStats shelfBestHeightFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.BEST_HEIGHT_FIT);
    }

    public static AtlasStats shelfBestAreaFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.BEST_AREA_FIT);
    }

    public static AtlasStats shelfNextFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.NEXT_FIT);
    }

    /**
     * guillotineMerge passes true and guillotine passes false as the fourth argument, and nothing
     * else differs between them.
     */
    public static AtlasStats guillotineMerge(int atlasWidth, int atlasHeight, int padding) {
        return new GuillotineAtlasPacker(atlasWidth, atlasHeight, padding, true);
    }

    public static AtlasStats guillotine(int atlasWidth, int atlasHeight, int padding) {
        return new GuillotineAtlasPacker(atlasWidth, atlasHeight, padding, false);
    }

    public static AtlasStats skyline(int atlasWidth, int atlasHeight, int padding) {
        return new SkylinePacker(atlasWidth, atlasHeight, padding);
    }

    /**
     * Each page gets its own freshly built fixed grid with identical dimensions, up to maxPages.
     */
    public static AtlasStats pagedFixedGrid(
            int maxPages, int pageWidth, int pageHeight, int slotSize, int padding) {
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                fixedGrid(pageWidth, pageHeight, slotSize, padding),
                AtlasStats.PackingAlgorithm.FIXED_GRID);
    }

    public static AtlasStats pagedShelfBestHeightFit(
            int maxPages, int pageWidth, int pageHeight, int padding) {
        // The lambda ignores pageIndex, so every page is a shelf best-height-fit packer with the
        // same size.
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                shelfBestHeightFit(pageWidth, pageHeight, padding),
                AtlasStats.PackingAlgorithm.SHELF_BEST_HEIGHT_FIT);
    }

    public static AtlasStats pagedGuillotine(
            int maxPages, int pageWidth, int pageHeight, int padding) {
        // Pages use the merging guillotine variant, which is why the tag is GUILLOTINE_MERGE and
        // not a plain guillotine tag.
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                guillotineMerge(pageWidth, pageHeight, padding),
                AtlasStats.PackingAlgorithm.GUILLOTINE_MERGE);
    }

    public static AtlasStats pagedGrowingGrid(
            int maxPages, int initialSize, int maxSize, int slotSize, int padding) {
        // Each page doubles the side length until maxSize caps it. For example, with initial 256
        // and max 1024, pages are 256, 512, 1024, 1024.
        return new MultiPagePackingStrategy(maxPages, pageIndex -> {
            // The sizes need not be powers of two. For example, with initial 300 and max 1000,
            // page 1 is 300 << 1 = 600 and page 2 is min(1200, 1000) = 1000.
            int size = Math.min(initialSize << pageIndex, maxSize);
            return fixedGrid(size, size, slotSize, padding);
        }, AtlasStats.PackingAlgorithm.FIXED_GRID);
    }

    /**
     * No algorithm is passed here, unlike the other paged factories.
     */
    public static AtlasStats paged(int maxPages, IntFunction<AtlasStats> strategySupplier) {
        return new MultiPagePackingStrategy(maxPages, strategySupplier);
    }

    /**
     * The checks run in order: uniformSize wins over similarHeights, and anything else falls back
     * to guillotine with merging. fixedSlotSize is read only for uniform sizes.
     */
    public static AtlasStats pack(
            int atlasWidth,
            int atlasHeight,
            int padding,
            boolean uniformSize,
            boolean similarHeights,
            int fixedSlotSize) {
        if (uniformSize) {
            return fixedGrid(atlasWidth, atlasHeight, fixedSlotSize, padding);
        }
        if (similarHeights) {
            return shelfBestHeightFit(atlasWidth, atlasHeight, padding);
        }
        return guillotineMerge(atlasWidth, atlasHeight, padding);
    }

    /**
     * The maxRects factory builds an AtlasAllocator, so the factory name and the class name do not
     * match.
     */
    public static AtlasStats maxRects(int atlasWidth, int atlasHeight, int padding) {
        return new AtlasAllocator(atlasWidth, atlasHeight, padding);
    }
}
