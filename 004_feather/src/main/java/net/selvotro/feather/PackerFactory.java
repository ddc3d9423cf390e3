/*
 * Static, non-instantiable factory that maps each creation method to one concrete AtlasPacker
 * class and its arguments. The multi-page methods hand MultiPagePackingStrategy a page count and
 * an IntFunction that builds the packer for a given page index. Most also pass a PackingAlgorithm
 * tag.
 */
package net.selvotro.feather;

import java.util.function.IntFunction;

public final class PackerFactory {

    private PackerFactory() {
    }

    public static AtlasPacker createSimpleGrid(int width, int height, int columns, int rows) {
        return new GridAtlas(width, height, columns, rows);
    }

    /**
     * The padding variant builds a PowerOfTwoAtlas, not a GridAtlas, and forwards the extra
     * padding argument.
     */
    public static AtlasPacker createSimpleGridWithPadding(int width, int height, int columns, int rows, int padding) {
        return new PowerOfTwoAtlas(width, height, columns, rows, padding);
    }

    public static AtlasPacker createBestHeightFitPacker(int width, int height, int limit) {
        return new ShelfAtlasPacker(width, height, limit, ShelfAtlasPacker.Heuristic.BEST_HEIGHT_FIT);
    }

    public static AtlasPacker createBestAreaFitPacker(int width, int height, int limit) {
        return new ShelfAtlasPacker(width, height, limit, ShelfAtlasPacker.Heuristic.BEST_AREA_FIT);
    }

    public static AtlasPacker createNextFitPacker(int width, int height, int limit) {
        return new ShelfAtlasPacker(width, height, limit, ShelfAtlasPacker.Heuristic.NEXT_FIT);
    }

    /**
     * The shelf and unsorted shelf methods build the same AtlasPacker2 and differ only in the
     * final flag: true here, false below.
     */
    public static AtlasPacker createShelfPacker(int width, int height, int layerCount) {
        return new AtlasPacker2(width, height, layerCount, true);
    }

    public static AtlasPacker createUnsortedShelfPacker(int width, int height, int layerCount) {
        return new AtlasPacker2(width, height, layerCount, false);
    }

    public static AtlasPacker createDefaultPacker(int width, int height, int layerCount) {
        return new SkylineTexturePacker(width, height, layerCount);
    }

    public static AtlasPacker createFixedGridPacker(int layerCount, int width, int height, int columns, int rows) {
        // The page factory ignores the index, so every page is an identical width by height grid.
        return new MultiPagePackingStrategy(layerCount, index -> createSimpleGrid(width, height, columns, rows), AtlasPacker.PackingAlgorithm.FIXED_GRID);
    }

    public static AtlasPacker createShelfBestHeightFitPacker(int layerCount, int width, int height, int limit) {
        return new MultiPagePackingStrategy(layerCount, index -> createBestHeightFitPacker(width, height, limit), AtlasPacker.PackingAlgorithm.SHELF_BEST_HEIGHT_FIT);
    }

    /**
     * The first layerCount is the page count. layerCount2 goes to each page's AtlasPacker2 through
     * createShelfPacker.
     */
    public static AtlasPacker createGuillotineMergePacker(int layerCount, int width, int height, int layerCount2) {
        return new MultiPagePackingStrategy(layerCount, index -> createShelfPacker(width, height, layerCount2), AtlasPacker.PackingAlgorithm.GUILLOTINE_MERGE);
    }

    public static AtlasPacker createScaledFixedGridPacker(int layerCount, int baseSize, int maxSize, int columns, int rows) {
        return new MultiPagePackingStrategy(layerCount, index -> {
            // Page side length doubles per index until capped. With baseSize 256 and maxSize 1024,
            // pages 0 to 3 get 256, 512, 1024 and 1024.
            int size = Math.min(baseSize << index, maxSize);
            return createSimpleGrid(size, size, columns, rows);
        }, AtlasPacker.PackingAlgorithm.FIXED_GRID);
    }

    public static AtlasPacker createPacker(int layerCount, IntFunction<AtlasPacker> layerPackerFactory) {
        // This overload passes no PackingAlgorithm, leaving that to the two-argument
        // MultiPagePackingStrategy constructor.
        return new MultiPagePackingStrategy(layerCount, layerPackerFactory);
    }

    public static AtlasPacker createOrientedPacker(int width, int height, int columns, boolean useLargeGrid, boolean useBestHeightFit, int rows) {
        // For the large grid, rows is passed as the grid's column count and columns as its row
        // count. In the other two branches, columns serves as the limit or the layer count, and
        // rows is unused.
        if (useLargeGrid) {
            return createSimpleGrid(width, height, rows, columns);
        }
        if (useBestHeightFit) {
            return createBestHeightFitPacker(width, height, columns);
        }
        return createShelfPacker(width, height, columns);
    }

    public static AtlasPacker createSkylinePacker(int width, int height, int layerCount) {
        return new GuillotineAtlasPacker(width, height, layerCount);
    }
}
