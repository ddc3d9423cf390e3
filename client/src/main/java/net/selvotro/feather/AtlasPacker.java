package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import lombok.Getter;

import org.jetbrains.annotations.Nullable;

/**
 * Places rectangular images into a texture atlas.
 */
public interface AtlasPacker {

    /**
     * Finds and reserves space for an image of the given dimensions.
     *
     * @param width  Width of the image to allocate
     * @param height Height of the image to allocate
     * @return an {@link Allocation} describing where the image should be placed, or null if no space is available
     */
    @Nullable
    Allocation findAllocation(int width, int height);

    /**
     * Releases the allocation with the given id.
     *
     * @param allocationId id of the allocation to release
     * @return true if the allocation was released
     */
    boolean release(int allocationId);

    /**
     * Clears all allocations and resets the packer.
     */
    void clear();

    /**
     * Gets the atlas occupancy ratio (0.0 to 1.0).
     *
     * @return ratio of used atlas space
     */
    float getOccupancy();

    /**
     * Gets the number of allocations currently held.
     *
     * @return allocation count
     */
    int getAllocationCount();

    /**
     * Gets the width of individual atlas pages.
     *
     * @return page width in pixels
     */
    int getPageWidth();

    /**
     * Gets the height of individual atlas pages.
     *
     * @return page height in pixels
     */
    int getPageHeight();

    /**
     * Gets the padding kept around each image.
     *
     * @return padding in pixels
     */
    int getPadding();

    /**
     * Checks if an image of the given dimensions can potentially be placed into the atlas.
     *
     * @param width  Width to check
     * @param height Height to check
     * @return true if the image might fit, false if it definitely can't
     */
    boolean canPlace(int width, int height);

    /**
     * Gets all allocations on the atlas.
     *
     * @return collection of allocations
     */
    Collection<Allocation> getAllocations();

    /**
     * Gets all allocations indexed by ID.
     * Default returns empty map.
     *
     * @return map of id → Allocation
     */
    default Map<Integer, Allocation> getAllocationsById() {
        // Packers that do not override this give no lookup by id, even when getAllocations is not
        // empty.
        return Collections.emptyMap();
    }

    /**
     * Checks if this packer supports rotation to fit images.
     *
     * @return true if rotation is supported (default: true)
     */
    default boolean supportsRotation() {
        // Packers that cannot rotate images must override this.
        return true;
    }

    /**
     * Checks if this packer requires square atlas dimensions.
     *
     * @return true if atlas must be square (default: false)
     */
    default boolean requiresSquare() {
        return false;
    }

    /**
     * Gets the packing algorithm used by this implementation.
     *
     * @return the algorithm type
     */
    PackingAlgorithm getAlgorithm();

    /**
     * Enum of available packing algorithms.
     */
    enum PackingAlgorithm {
        FIXED_GRID,
        POWER_OF_TWO_SLAB,
        SHELF_NEXT_FIT,
        SHELF_BEST_HEIGHT_FIT,
        SHELF_BEST_AREA_FIT,
        GUILLOTINE,
        GUILLOTINE_MERGE,
        MAXRECTS,
        SKYLINE
    }

    /**
     * Describes a rectangular region allocated in the atlas for one texture,
     * with both its content rect and its padded rect.
     */
    @Getter
    final class Allocation {
        /** Identifier for this allocation */
        private final int id;
        /** Pixel X offset of the content area */
        private final int x;
        /** Pixel Y offset of the content area */
        private final int y;
        /** Width of the content area in pixels */
        private final int contentWidth;
        /** Height of the content area in pixels */
        private final int contentHeight;
        /** X offset of the padded area */
        private final int paddedX;
        /** Y offset of the padded area */
        private final int paddedY;
        /** Width of the padded area in pixels */
        private final int paddedWidth;
        /** Height of the padded area in pixels */
        private final int paddedHeight;

        /**
         * Creates a new allocation.
         *
         * @param id      Identifier for this allocation
         * @param contentX      Pixel X offset of the content area
         * @param contentY      Pixel Y offset of the content area
         * @param contentWidth  Content width in pixels
         * @param contentHeight Content height in pixels
         * @param paddedX  X offset of the padded area
         * @param paddedY  Y offset of the padded area
         * @param paddedWidth  Width of the padded area
         * @param paddedHeight Height of the padded area
         */
        public Allocation(int id, int contentX, int contentY, int contentWidth, int contentHeight,
                          int paddedX, int paddedY, int paddedWidth, int paddedHeight) {
            this.id = id;
            // Content offsets are stored as x and y, so the Lombok getters are getX and getY,
            // beside getPaddedX and getPaddedY.
            this.x = contentX;
            this.y = contentY;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.paddedX = paddedX;
            this.paddedY = paddedY;
            this.paddedWidth = paddedWidth;
            this.paddedHeight = paddedHeight;
        }

        /**
         * Convenience constructor where content and padded rects are the same.
         */
        public Allocation(int id, int x, int y, int width, int height) {
            // The padded rect equals the content rect, meaning no padding.
            this(id, x, y, width, height, x, y, width, height);
        }

        /**
         * Gets the content area in pixels, capped at {@link Integer#MAX_VALUE}.
         */
        public int getContentArea() {
            // Widened to long before multiplying: 50,000 × 50,000 = 2,500,000,000 would overflow
            // int, so it is capped at 2,147,483,647.
            long area = (long) contentWidth * contentHeight;
            return area > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) area;
        }

        /**
         * Gets the padded area in pixels, capped at {@link Integer#MAX_VALUE}.
         */
        public int getPaddedArea() {
            long area = (long) paddedWidth * paddedHeight;
            return area > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) area;
        }

        @Override
        public String toString() {
            return "Allocation{id=" + id +
                   ", content=(" + x + "," + y + " " + contentWidth + "x" + contentHeight + ")" +
                   ", padded=(" + paddedX + "," + paddedY + " " + paddedWidth + "x" + paddedHeight + ")}";
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Allocation other)) return false;
            // Equality and hash use only id, so two allocations with the same id but different
            // rects are equal and collapse in a set or as map keys.
            return id == other.id;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(id);
        }
    }
}
