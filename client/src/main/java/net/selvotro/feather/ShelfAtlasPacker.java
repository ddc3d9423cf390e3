package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * A texture atlas packer using a shelf-based packing algorithm.
 *
 * <p>The shelf algorithm organizes the atlas into horizontal rows (shelves).
 * New items are placed in an existing shelf chosen by the heuristic, or a new shelf
 * is created if no existing shelf can accommodate the item.
 *
 * <p><b>Heuristics:</b>
 * <ul>
 *   <li>{@link ShelfHeuristic#NEXT_FIT} - Place in current shelf if possible, else new shelf</li>
 *   <li>{@link ShelfHeuristic#BEST_HEIGHT_FIT} - Place in shelf with smallest height difference</li>
 *   <li>{@link ShelfHeuristic#BEST_AREA_FIT} - Place in shelf that minimizes wasted area</li>
 * </ul>
 *
 * <p><b>Characteristics:</b>
 * <ul>
 *   <li>Simple implementation with predictable behavior</li>
 *   <li>Good for items with similar heights</li>
 *   <li>Efficient amortized O(1) allocation for NEXT_FIT</li>
 *   <li>May waste space when items have varying heights</li>
 * </ul>
 *
 * <p><b>Thread Safety:</b> This class is NOT thread-safe. Callers must synchronize externally.
 *
 * @see AtlasStats
 */
public class ShelfAtlasPacker implements AtlasStats {

    /**
     * Shelf selection heuristic.
     */
    public enum ShelfHeuristic {
        /** Last shelf if it fits, else new shelf. */
        NEXT_FIT,
        /** Shelf with minimum height difference. */
        BEST_HEIGHT_FIT,
        /** Shelf that minimizes wasted area. */
        BEST_AREA_FIT
    }

    private final int width;
    private final int height;
    private final int padding;
    private final ShelfHeuristic heuristic;

    // Shelves organized by their y position
    private final List<Shelf> shelves = new ArrayList<>();
    /**
     * Keyed by allocation id. release() looks ids up here, so an unknown or already released id
     * returns false and changes nothing.
     */
    private final Map<Integer, ShelfAllocation> allocations = new HashMap<>();
    /**
     * Ids start at 1 and restart at 1 after clear(), so an id kept across a clear() can name a
     * newer allocation.
     */
    private int nextAllocationId = 1;
    /**
     * Total height taken by shelves, which are stacked from y = 0 in creation order. It only grows
     * until clear(); releasing items never removes a shelf.
     */
    private int usedHeight = 0;

    /**
     * Creates a new shelf packer.
     *
     * @param width atlas width
     * @param height atlas height
     * @param padding padding around items
     * @param heuristic shelf selection heuristic
     */
    public ShelfAtlasPacker(int width, int height, int padding, ShelfHeuristic heuristic) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException(
                "Atlas dimensions must be positive, got: " + width + "x" + height);
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }
        if (heuristic == null) {
            throw new IllegalArgumentException("Heuristic cannot be null");
        }
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.heuristic = heuristic;
    }

    @Override
    @Nullable
    public PackedRect allocate(int itemWidth, int itemHeight) {
        if (itemWidth <= 0 || itemHeight <= 0) {
            return null;
        }
        // Rejects sizes whose padded value would overflow int in the additions below.
        if (itemWidth > Integer.MAX_VALUE - padding * 2 ||
            itemHeight > Integer.MAX_VALUE - padding * 2) {
            return null;
        }

        // Example: padding 2 and a 30x20 item give a 34x24 padded box. The content sits 2 pixels
        // in from the box's corner on each axis.
        int paddedWidth = itemWidth + padding * 2;
        int paddedHeight = itemHeight + padding * 2;

        if (paddedWidth > width || paddedHeight > height) {
            return null;
        }

        // Find a shelf that can fit the item
        Shelf bestShelf = findShelf(paddedWidth, paddedHeight);

        if (bestShelf == null) {
            // Create a new shelf if there's room
            if (usedHeight + paddedHeight > height) {
                return null; // No more room for new shelves
            }

            // A new shelf takes the padded height of the item that opened it, so later items
            // taller than that can never go in it.
            bestShelf = new Shelf(usedHeight, paddedHeight, width);
            shelves.add(bestShelf);
            usedHeight += paddedHeight;
        }

        // Find x position in the shelf
        int x = bestShelf.reserve(paddedWidth);
        if (x < 0) {
            return null; // Shelf is full (shouldn't happen after findShelf check)
        }

        // Assigned only after reserve succeeded, so a failed attempt uses up no id.
        int allocationId = nextAllocationId++;
        int contentX = x + padding;
        int contentY = bestShelf.y + padding;

        PackedRect allocation = new PackedRect(
            allocationId, contentX, contentY, itemWidth, itemHeight,
            x, bestShelf.y, paddedWidth, paddedHeight
        );

        // The padded x and width are kept so release() can return exactly the span that reserve()
        // took.
        allocations.put(allocationId, new ShelfAllocation(allocation, bestShelf, x, paddedWidth));
        return allocation;
    }

    /**
     * Finds a shelf that can fit the given dimensions.
     */
    @Nullable
    private Shelf findShelf(int paddedWidth, int paddedHeight) {
        // Every heuristic accepts only shelves at least as tall as the padded item. Returning null
        // makes allocate() open a new shelf.
        switch (heuristic) {
            // NEXT_FIT looks only at the newest shelf. Space freed in older shelves is not reused
            // under this heuristic.
            case NEXT_FIT:
                // Only check the last shelf
                if (!shelves.isEmpty()) {
                    Shelf current = shelves.get(shelves.size() - 1);
                    if (current.fits(paddedWidth) && current.shelfHeight >= paddedHeight) {
                        return current;
                    }
                }
                return null;

            case BEST_HEIGHT_FIT:
                // Find shelf with minimum height difference
                Shelf bestHeight = null;
                int bestHeightWaste = Integer.MAX_VALUE;
                for (Shelf shelf : shelves) {
                    if (shelf.fits(paddedWidth) && shelf.shelfHeight >= paddedHeight) {
                        int waste = shelf.shelfHeight - paddedHeight;
                        // The strict comparison keeps the earliest shelf when two shelves tie.
                        if (waste < bestHeightWaste) {
                            bestHeightWaste = waste;
                            bestHeight = shelf;
                        }
                    }
                }
                return bestHeight;

            case BEST_AREA_FIT:
                // Find shelf that minimizes wasted area
                Shelf bestArea = null;
                int bestAreaWaste = Integer.MAX_VALUE;
                for (Shelf shelf : shelves) {
                    if (shelf.fits(paddedWidth) && shelf.shelfHeight >= paddedHeight) {
                        // Example: a shelf 40 tall and a padded 34x24 item give (40 - 24) * 34 =
                        // 544 wasted pixels.
                        int waste = (shelf.shelfHeight - paddedHeight) * paddedWidth;
                        if (waste < bestAreaWaste) {
                            bestAreaWaste = waste;
                            bestArea = shelf;
                        }
                    }
                }
                return bestArea;

            default:
                return null;
        }
    }

    @Override
    public boolean release(int allocationId) {
        ShelfAllocation shelfAlloc = allocations.remove(allocationId);
        if (shelfAlloc == null) {
            return false;
        }

        // Frees only the horizontal span. The shelf itself and usedHeight stay as they are.
        shelfAlloc.shelf.release(shelfAlloc.x, shelfAlloc.width);
        return true;
    }

    @Override
    public void clear() {
        shelves.clear();
        allocations.clear();
        usedHeight = 0;
        nextAllocationId = 1;
    }

    @Override
    public float getUtilization() {
        long usedArea = 0;
        for (PackedRect alloc : getAllocations()) {
            // Counts padded area, so padding counts as used space. Example: one 34x24 padded box
            // in a 64x64 atlas gives 816 / 4096 ≈ 0.20.
            usedArea += alloc.getPaddedArea();
        }
        // long keeps width * height from overflowing for large atlases.
        long totalArea = (long) width * height;
        return totalArea == 0 ? 0.0f : (float) usedArea / (float) totalArea;
    }

    @Override
    public int getMaxWidth() {
        return allocations.size(); // Number of live allocations
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getMaxHeight() {
        return padding; // Padding around each item
    }

    @Override
    public boolean canFit(int itemWidth, int itemHeight) {
        if (itemWidth <= 0 || itemHeight <= 0) {
            return false;
        }
        if (itemWidth > Integer.MAX_VALUE - padding * 2 ||
            itemHeight > Integer.MAX_VALUE - padding * 2) {
            return false;
        }

        int paddedWidth = itemWidth + padding * 2;
        int paddedHeight = itemHeight + padding * 2;

        // Check existing shelves
        for (Shelf shelf : shelves) {
            if (shelf.fits(paddedWidth) && shelf.shelfHeight >= paddedHeight) {
                return true;
            }
        }

        // Check if we could create a new shelf
        return usedHeight + paddedHeight <= height && paddedWidth <= width;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        List<PackedRect> result = new ArrayList<>(allocations.size());
        for (ShelfAllocation sa : allocations.values()) {
            result.add(sa.allocation);
        }
        return result;
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        switch (heuristic) {
            case NEXT_FIT:
                return PackingAlgorithm.SHELF_NEXT_FIT;
            case BEST_HEIGHT_FIT:
                return PackingAlgorithm.SHELF_BEST_HEIGHT_FIT;
            case BEST_AREA_FIT:
                return PackingAlgorithm.SHELF_BEST_AREA_FIT;
            default:
                return PackingAlgorithm.SHELF_NEXT_FIT;
        }
    }

    /**
     * Internal class representing a shelf row.
     */
    static class Shelf {
        final int y;
        final int shelfHeight;
        final int maxWidth;
        int usedWidth = 0;
        /**
         * Holes inside [0, usedWidth) left by releases, each stored as {x, width}.
         */
        final List<int[]> freeSpans = new ArrayList<>(); // [x, width]

        Shelf(int y, int height, int maxWidth) {
            this.y = y;
            this.shelfHeight = height;
            this.maxWidth = maxWidth;
        }

        /**
         * Must agree with reserve(): true here means reserve() will find a hole or tail space at
         * least this wide.
         */
        boolean fits(int width) {
            // Check if there's space at the end or in free spans
            if (usedWidth + width <= maxWidth) {
                return true;
            }
            for (int[] span : freeSpans) {
                if (span[1] >= width) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Reserves space in the shelf.
         *
         * @return x position, or -1 if no space
         */
        int reserve(int width) {
            // Try free spans first
            for (int i = 0; i < freeSpans.size(); i++) {
                int[] span = freeSpans.get(i);
                // First fit: the first hole wide enough is used, cut from its left end. Example:
                // hole {10, 30} and width 12 give x = 10 and leave {22, 18}.
                if (span[1] >= width) {
                    int x = span[0];
                    if (span[1] == width) {
                        freeSpans.remove(i);
                    } else {
                        span[0] += width;
                        span[1] -= width;
                    }
                    return x;
                }
            }

            // Use space at the end
            if (usedWidth + width <= maxWidth) {
                // Tail space is used only when no hole fits.
                int x = usedWidth;
                usedWidth += width;
                return x;
            }

            return -1;
        }

        /**
         * Releases space in the shelf.
         */
        void release(int x, int width) {
            // Try to merge with adjacent free spans
            int mergedX = x;
            int mergedWidth = width;

            // Check for adjacent spans
            for (int i = freeSpans.size() - 1; i >= 0; i--) {
                // Walks backwards so that remove(i) does not skip entries. Each adjacent hole is
                // absorbed into the released range, which grows as it merges.
                int[] span = freeSpans.get(i);
                int spanEnd = span[0] + span[1];
                int newEnd = mergedX + mergedWidth;

                if (spanEnd == mergedX) {
                    // Span is to the left
                    mergedX = span[0];
                    mergedWidth += span[1];
                    freeSpans.remove(i);
                } else if (newEnd == span[0]) {
                    // Span is to the right
                    mergedWidth += span[1];
                    freeSpans.remove(i);
                } else if (spanEnd > mergedX && span[0] < newEnd) {
                    // Overlap (shouldn't happen)
                    int combinedStart = Math.min(span[0], mergedX);
                    int combinedEnd = Math.max(spanEnd, newEnd);
                    mergedX = combinedStart;
                    mergedWidth = combinedEnd - combinedStart;
                    freeSpans.remove(i);
                }
            }

            // If the released space is at the end, reduce usedWidth
            if (mergedX + mergedWidth == usedWidth) {
                // The freed range reaches the tail, so the tail shrinks instead of storing a hole.
                // Example: usedWidth 100 and a release of x = 60, width 40 give usedWidth 60.
                usedWidth = mergedX;
            } else {
                // Otherwise the range is kept as a hole for reserve() to reuse.
                freeSpans.add(new int[]{mergedX, mergedWidth});
            }
        }
    }

    /**
     * Internal allocation record.
     */
    static class ShelfAllocation {
        final PackedRect allocation;
        final Shelf shelf;
        final int x;
        final int width;

        ShelfAllocation(PackedRect allocation, Shelf shelf, int x, int width) {
            this.allocation = allocation;
            this.shelf = shelf;
            this.x = x;
            this.width = width;
        }
    }
}
