package net.selvotro.feather;

import java.util.function.IntFunction;

/**
 * Factories for the packers. Each call returns a new packer.
 */
public final class AtlasPackers {

    private AtlasPackers() {
    }

    public static TexturePacker fixedGrid(int atlasWidth, int atlasHeight, int slotSize, int padding) {
        return new AtlasSlotAllocator(atlasWidth, atlasHeight, slotSize, padding);
    }

    public static TexturePacker sizedGrid(int atlasWidth, int atlasHeight, int minSlot, int maxSlot, int padding) {
        return new PowerOfTwoSlabPacker(atlasWidth, atlasHeight, minSlot, maxSlot, padding);
    }

    public static TexturePacker shelfBestHeightFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.BEST_HEIGHT_FIT);
    }

    public static TexturePacker shelfBestAreaFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.BEST_AREA_FIT);
    }

    public static TexturePacker shelfNextFit(int atlasWidth, int atlasHeight, int padding) {
        return new ShelfAtlasPacker(atlasWidth, atlasHeight, padding, ShelfAtlasPacker.ShelfHeuristic.NEXT_FIT);
    }

    public static TexturePacker guillotineMerge(int atlasWidth, int atlasHeight, int padding) {
        return new GuillotineAtlasPacker(atlasWidth, atlasHeight, padding, true);
    }

    public static TexturePacker guillotine(int atlasWidth, int atlasHeight, int padding) {
        return new GuillotineAtlasPacker(atlasWidth, atlasHeight, padding, false);
    }

    public static TexturePacker skyline(int atlasWidth, int atlasHeight, int padding) {
        return new SkylinePacker(atlasWidth, atlasHeight, padding);
    }

    /**
     * Each page gets its own freshly built fixed grid with identical dimensions, up to maxPages.
     */
    public static TexturePacker pagedFixedGrid(
            int maxPages, int pageWidth, int pageHeight, int slotSize, int padding) {
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                fixedGrid(pageWidth, pageHeight, slotSize, padding),
                TexturePacker.PackingAlgorithm.FIXED_GRID);
    }

    public static TexturePacker pagedShelfBestHeightFit(
            int maxPages, int pageWidth, int pageHeight, int padding) {
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                shelfBestHeightFit(pageWidth, pageHeight, padding),
                TexturePacker.PackingAlgorithm.SHELF_BEST_HEIGHT_FIT);
    }

    public static TexturePacker pagedGuillotine(
            int maxPages, int pageWidth, int pageHeight, int padding) {
        return new MultiPagePackingStrategy(maxPages, pageIndex ->
                guillotineMerge(pageWidth, pageHeight, padding),
                TexturePacker.PackingAlgorithm.GUILLOTINE_MERGE);
    }

    public static TexturePacker pagedGrowingGrid(
            int maxPages, int initialSize, int maxSize, int slotSize, int padding) {
        // Each page doubles the side length until maxSize caps it. For example, with initial 256
        // and max 1024, pages are 256, 512, 1024, 1024.
        return new MultiPagePackingStrategy(maxPages, pageIndex -> {
            int size = Math.min(initialSize << pageIndex, maxSize);
            return fixedGrid(size, size, slotSize, padding);
        }, TexturePacker.PackingAlgorithm.FIXED_GRID);
    }

    /**
     * No algorithm is passed here, unlike the other paged factories.
     */
    public static TexturePacker paged(int maxPages, IntFunction<TexturePacker> strategySupplier) {
        return new MultiPagePackingStrategy(maxPages, strategySupplier);
    }

    /**
     * The checks run in order: uniformSize wins over similarHeights, and anything else falls back
     * to guillotine with merging. fixedSlotSize is read only for uniform sizes.
     */
    public static TexturePacker pack(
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

    public static TexturePacker maxRects(int atlasWidth, int atlasHeight, int padding) {
        return new AtlasAllocator(atlasWidth, atlasHeight, padding);
    }
}
