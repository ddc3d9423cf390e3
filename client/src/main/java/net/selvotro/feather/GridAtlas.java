/*
 * Packs images into an atlas page by splitting it into equal square cells, each one slot wide plus
 * padding on every side and each holding one image. findAllocation takes the first free cell at or
 * after a search cursor, wrapping once to the start, and stores the result under a new id. release
 * maps an allocation's padded corner back to its cell, frees it and moves the cursor back. clear
 * resets all of this state together.
 */
package net.selvotro.feather;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Fixed-slot grid packer for texture atlases.
 * Divides the atlas into uniform cells for items up to slotSize pixels.
 */
public class GridAtlas implements AtlasPacker {

    private final int width;
    private final int height;
    private final int slotSize;
    private final int padding;
    private final int cellSize;

    private final int columns;
    private final int rows;
    private final int capacity;

    private final BitSet occupiedSlots;

    private final Map<Integer, Allocation> regions = new HashMap<>();

    private int searchStart = 0;
    private int allocatedCount = 0;
    private int nextRegionId = 1;


    public GridAtlas(int width, int height, int slotSize, int padding) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive");
        }
        if (slotSize <= 0) {
            throw new IllegalArgumentException("Slot size must be positive");
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative");
        }
        // Rejects slot sizes whose padded cell width would go past the int range.
        if (slotSize > Integer.MAX_VALUE - padding * 2) {
            throw new IllegalArgumentException("Slot size + padding overflows");
        }

        this.width = width;
        this.height = height;
        this.slotSize = slotSize;
        this.padding = padding;

        this.cellSize = slotSize + padding * 2;

        // Leftover pixels go unused: width 256 with slotSize 16 and padding 1 gives cellSize 18
        // and 14 columns, leaving 4 pixels; a cell wider than the page gives zero capacity, so
        // every allocation fails.
        this.columns = width / cellSize;
        this.rows = height / cellSize;
        this.capacity = columns * rows;

        this.occupiedSlots = new BitSet(capacity);
    }

    @Nullable
    @Override
    public Allocation findAllocation(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        // Every request takes a whole cell, so a larger image is refused rather than spread over
        // cells.
        if (width > slotSize || height > slotSize) {
            return null;
        }

        // nextClearBit gives capacity or more once every cell from the cursor onward is taken,
        // which sends the search back to the start.
        int slotIndex = occupiedSlots.nextClearBit(searchStart);
        if (slotIndex >= capacity) {
            // Wrap around and search from the beginning
            slotIndex = occupiedSlots.nextClearBit(0);
            if (slotIndex >= capacity) {
                return null;
            }
        }

        occupiedSlots.set(slotIndex);
        allocatedCount++;
        searchStart = slotIndex + 1;

        // Cells are numbered row by row: with 14 columns and cellSize 18, slot 30 is column 2, row
        // 2, so the cell corner is (36, 36) and the image corner is (37, 37).
        int col = slotIndex % columns;
        int row = slotIndex / columns;

        int cellX = col * cellSize;
        int cellY = row * cellSize;

        int paddedX = cellX + padding;
        int paddedY = cellY + padding;

        // Ids start at 1 and are not reused until clear.
        int id = nextRegionId++;

        Allocation allocation = new Allocation(
                id,
                paddedX,
                paddedY,
                width,
                height,
                cellX,
                cellY,
                cellSize,
                cellSize
        );

        regions.put(id, allocation);

        return allocation;
    }

    @Override
    public boolean release(int allocationId) {
        // An unknown or already released id returns false here, leaving the bitset and count
        // untouched.
        Allocation allocation = regions.remove(allocationId);
        if (allocation == null) {
            return false;
        }

        int cellX = allocation.getPaddedX();
        int cellY = allocation.getPaddedY();

        // Dividing the padded corner still lands in the right cell because padding is smaller than
        // cellSize: in the grid above, 37 / 18 gives 2.
        int col = cellX / cellSize;
        int row = cellY / cellSize;

        int slotIndex = row * columns + col;

        occupiedSlots.clear(slotIndex);
        allocatedCount--;

        // Moving the cursor back lets the next allocation reuse this cell first.
        if (slotIndex < searchStart) {
            searchStart = slotIndex;
        }

        return true;
    }

    @Override
    public void clear() {
        occupiedSlots.clear();
        regions.clear();
        allocatedCount = 0;
        searchStart = 0;
        nextRegionId = 1;
    }

    @Override
    public float getOccupancy() {
        // A page too small for one cell has capacity 0, so this avoids dividing by it.
        if (capacity == 0) {
            return 0.0f;
        }
        return allocatedCount / (float) capacity;
    }

    @Override
    public int getAllocationCount() {
        return allocatedCount;
    }

    @Override
    public int getPageWidth() {
        return width;
    }

    @Override
    public int getPageHeight() {
        return height;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public boolean canPlace(int width, int height) {
        // Compares the count with capacity instead of scanning the bitset; the two agree because
        // each set bit matches one counted allocation.
        return width <= slotSize && height <= slotSize && allocatedCount < capacity;
    }

    @Override
    public Collection<Allocation> getAllocations() {
        return Collections.unmodifiableCollection(regions.values());
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.FIXED_GRID;
    }

    public int getSlotSize() {
        return slotSize;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    public int getCapacity() {
        return capacity;
    }
}
