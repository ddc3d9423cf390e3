/*
 * Splits an atlas into a fixed grid of equal padded square slots and hands out one slot per
 * request. A BitSet marks the occupied slots, and the allocations map keeps each handed-out
 * PackedRect under its id. allocate searches from a moving start index and wraps to the front, so
 * freed slots get reused. release turns a rectangle's padded origin back into its slot index and
 * clears that bit. clear resets the bits, the map, the counters and the id sequence together.
 */
package net.selvotro.feather;

import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class AtlasSlotAllocator implements AtlasStats {

    private final int atlasWidth;
    private final int atlasHeight;
    private final int slotSize;
    private final int padding;
    /**
     * One grid cell is the slot plus padding on both sides: slot 60 with padding 2 gives cells of
     * 64.
     */
    private final int paddedSlotSize;
    /**
     * Integer division drops any leftover strip: width 1000 with 64-pixel cells gives 15 columns
     * and 40 unused pixels. If a dimension is smaller than one cell, slotCount is 0 and every
     * allocate returns null.
     */
    private final int columns;
    private final int rows;
    private final int slotCount;
    private final BitSet slotUsage;

    private final Map<Integer, PackedRect> allocations = new HashMap<>();

    /**
     * Slot index where the next search starts; it moves past each new allocation and drops back
     * when a lower slot is released.
     */
    private int searchStart = 0;
    private int usedSlots = 0;
    /**
     * Ids start at 1 and go back to 1 after clear, so an id handed out before clear can be handed
     * out again.
     */
    private int nextId = 1;

    public AtlasSlotAllocator(int atlasWidth, int atlasHeight, int slotSize, int padding) {
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive");
        }
        if (slotSize <= 0) {
            throw new IllegalArgumentException("Slot size must be positive");
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative");
        }
        if (slotSize > Integer.MAX_VALUE - padding * 2) {
            throw new IllegalArgumentException("Slot size + padding overflows");
        }

        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.slotSize = slotSize;
        this.padding = padding;
        this.paddedSlotSize = slotSize + padding * 2;

        this.columns = atlasWidth / this.paddedSlotSize;
        this.rows = atlasHeight / this.paddedSlotSize;
        this.slotCount = this.columns * this.rows;
        this.slotUsage = new BitSet(this.slotCount);
    }

    @Override
    public @Nullable PackedRect allocate(int width, int height) {
        if (width <= 0 || height <= 0) return null;
        // Any rectangle up to slotSize on both sides takes one whole slot; the full padded cell is
        // reserved whatever size is asked for.
        if (width > this.slotSize || height > this.slotSize) return null;

        // The search runs from searchStart to the end first, then once more from 0. Example with 4
        // slots, searchStart 3 and slot 3 taken: the first search returns 4, and the second
        // returns the lowest free slot.
        int freeSlot = this.slotUsage.nextClearBit(this.searchStart);

        if (freeSlot >= this.slotCount) {
            freeSlot = this.slotUsage.nextClearBit(0);
            if (freeSlot >= this.slotCount) return null;
        }

        this.slotUsage.set(freeSlot);
        this.usedSlots++;
        this.searchStart = freeSlot + 1;

        // Slots are numbered row by row. With 16 columns and 64-pixel cells, slot 35 is column 3,
        // row 2, padded origin (192, 128) and content origin (194, 130).
        int col = freeSlot % this.columns;
        int row = freeSlot / this.columns;

        int paddedX = col * this.paddedSlotSize;
        int paddedY = row * this.paddedSlotSize;
        int contentX = paddedX + this.padding;
        int contentY = paddedY + this.padding;

        int id = this.nextId++;
        // The rectangle holds the content origin with the requested size, plus the padded cell's
        // origin and full size. release depends on that padded origin.
        PackedRect allocation = new PackedRect(
                id, contentX, contentY, width, height,
                paddedX, paddedY, this.paddedSlotSize, this.paddedSlotSize
        );

        this.allocations.put(id, allocation);
        return allocation;
    }

    @Override
    public boolean release(int allocationId) {
        PackedRect allocation = this.allocations.remove(allocationId);
        if (allocation == null) return false;

        // The padded origin is always a multiple of paddedSlotSize, as set in allocate, so
        // dividing gives back the exact column and row.
        int col = allocation.getPaddedX() / this.paddedSlotSize;
        int row = allocation.getPaddedY() / this.paddedSlotSize;
        int slotIndex = row * this.columns + col;

        this.slotUsage.clear(slotIndex);
        this.usedSlots--;

        // Moving the start back makes the next allocate pick this slot, because nextClearBit from
        // here returns it at once.
        if (slotIndex < this.searchStart) {
            this.searchStart = slotIndex;
        }

        return true;
    }

    @Override
    public void clear() {
        this.slotUsage.clear();
        this.allocations.clear();
        this.usedSlots = 0;
        this.searchStart = 0;
        this.nextId = 1;
    }

    @Override
    public float getUtilization() {
        // Guards the zero-slot grid against dividing by zero.
        return this.slotCount == 0 ? 0f : (float) this.usedSlots / this.slotCount;
    }

    @Override
    public int getMaxWidth() {
        return this.usedSlots;
    }

    @Override
    public int getWidth() {
        return this.atlasWidth;
    }

    @Override
    public int getHeight() {
        return this.atlasHeight;
    }

    @Override
    public int getMaxHeight() {
        return this.padding;
    }

    @Override
    public boolean canFit(int width, int height) {
        // Checks only that the size fits a slot and that a slot is free; which slot would be used
        // is not part of the answer.
        return width <= this.slotSize && height <= this.slotSize && this.usedSlots < this.slotCount;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        // A read-only view over the map's values, so it reflects later allocate, release and clear
        // calls.
        return Collections.unmodifiableCollection(this.allocations.values());
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.FIXED_GRID;
    }

    public int getSlotSize() {
        return this.slotSize;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getRows() {
        return this.rows;
    }

    public int getSlotCount() {
        return this.slotCount;
    }

}
