/*
 * Contract for an allocator that places rectangles in a bounded two-dimensional area and reports
 * on it. allocate hands out PackedRect records identified by an int id, and release and clear take
 * them back. The remaining methods report size, limits, utilisation and which PackingAlgorithm is
 * in use, and each PackedRect keeps a content rectangle and a separate padded rectangle.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public interface AtlasStats {

    /**
     * Marked nullable, so callers must handle a null result instead of a rectangle.
     */
    @Nullable
    AtlasStats.PackedRect allocate(int width, int height);

    boolean release(int allocationId);

    void clear();

    float getUtilization();

    int getMaxWidth();

    int getWidth();

    int getHeight();

    int getMaxHeight();

    boolean canFit(int width, int height);

    Collection<AtlasStats.PackedRect> getAllocations();

    /**
     * Defaults that an implementation may override: no id map, rotation allowed and no reuse.
     */
    default Map<Integer, AtlasStats.PackedRect> getAllocationMap() {
        return Collections.emptyMap();
    }

    default boolean isRotationAllowed() {
        return true;
    }

    default boolean supportsReuse() {
        return false;
    }

    PackingAlgorithm getAlgorithm();

    /**
     * Immutable record of one allocation; getX, getY, getWidth and getHeight return the content
     * rectangle, and the getPadded methods return the padded one.
     */
    final class PackedRect {

        private final int allocationId;
        private final int contentX;
        private final int contentY;
        private final int contentWidth;
        private final int contentHeight;
        private final int paddedX;
        private final int paddedY;
        private final int paddedWidth;
        private final int paddedHeight;

        public PackedRect(int allocationId, int contentX, int contentY, int contentWidth, int contentHeight, int paddedX, int paddedY, int paddedWidth, int paddedHeight) {
            this.allocationId = allocationId;
            this.contentX = contentX;
            this.contentY = contentY;
            this.contentWidth = contentWidth;
            this.contentHeight = contentHeight;
            this.paddedX = paddedX;
            this.paddedY = paddedY;
            this.paddedWidth = paddedWidth;
            this.paddedHeight = paddedHeight;
        }

        /**
         * For an allocation without padding: the padded rectangle is set equal to the content
         * rectangle.
         */
        public PackedRect(int allocationId, int x, int y, int width, int height) {
            this(allocationId, x, y, width, height, x, y, width, height);
        }

        public int getArea() {
            // Multiplied as long and capped at Integer.MAX_VALUE so large sizes do not wrap; e.g.
            // 50000 by 50000 is 2500000000, which exceeds 2147483647, so the method returns
            // 2147483647.
            long area = (long) this.contentWidth * (long) this.contentHeight;
            return area > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) area;
        }

        public int getPaddedArea() {
            long area = (long) this.paddedWidth * (long) this.paddedHeight;
            return area > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) area;
        }

        @Override
        public String toString() {
            return "Allocation{" +
                    "id=" + this.allocationId +
                    ", content=(" + this.contentX + "," + this.contentY + " " + this.contentWidth + "x" + this.contentHeight + ")" +
                    ", padded=(" + this.paddedX + "," + this.paddedY + " " + this.paddedWidth + "x" + this.paddedHeight + ")" +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AtlasStats.PackedRect that)) return false;
            // Equality and hashCode use only the allocation id, so two records with the same id
            // but different coordinates are equal and collide in hash sets and maps.
            return this.allocationId == that.allocationId;
        }

        @Override
        public int hashCode() {
            return Integer.hashCode(this.allocationId);
        }

        public int getId() {
            return allocationId;
        }

        public int getX() {
            return contentX;
        }

        public int getY() {
            return contentY;
        }

        public int getWidth() {
            return contentWidth;
        }

        public int getHeight() {
            return contentHeight;
        }

        public int getPaddedX() {
            return paddedX;
        }

        public int getPaddedY() {
            return paddedY;
        }

        public int getPaddedWidth() {
            return paddedWidth;
        }

        public int getPaddedHeight() {
            return paddedHeight;
        }
    }

    /**
     * Strategies an implementation can name through getAlgorithm.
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
}
