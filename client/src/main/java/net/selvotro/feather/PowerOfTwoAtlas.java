/*
 * Packs rectangles into a fixed page by cutting it into horizontal slabs stacked top to bottom,
 * one per power-of-two slot size from minSlot to maxSlot. Each slab is a grid of equal square
 * cells. A request goes to the smallest slab whose slot covers its longer side, and falls through
 * to larger slabs when that one is full. The atlas issues its own ids and keeps an AtlasEntry per
 * id so that release can reach the right slab. clear resets every slab and restarts ids at 1.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class PowerOfTwoAtlas implements AtlasPacker {

    private final int width;
    private final int height;
    private final int minSlot;
    private final int maxSlot;
    private final int padding;
    private final PowerOfTwoSlab[] slabs;
    private final int minSlotShift;

    private final Map<Integer, AtlasEntry> entries = new HashMap<Integer, AtlasEntry>();
    private int nextId = 1;

    public PowerOfTwoAtlas(int width, int height, int minSlot, int maxSlot, int padding) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive, got: " + width + "x" + height);
        }
        if (minSlot <= 0 || Integer.bitCount(minSlot) != 1) {
            throw new IllegalArgumentException("minSlot must be a positive power of two, got: " + minSlot);
        }
        if (maxSlot <= 0 || Integer.bitCount(maxSlot) != 1) {
            throw new IllegalArgumentException("maxSlot must be a positive power of two, got: " + maxSlot);
        }
        if (minSlot > maxSlot) {
            throw new IllegalArgumentException(
                "minSlot (" + minSlot + ") must not exceed maxSlot (" + maxSlot + ")");
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }

        this.width = width;
        this.height = height;
        this.minSlot = minSlot;
        this.maxSlot = maxSlot;
        this.padding = padding;
        this.minSlotShift = Integer.numberOfTrailingZeros(minSlot);

        // Example: minSlot 16 and maxSlot 128 give 7 - 4 + 1 = 4 slabs, for slots 16, 32, 64 and
        // 128.
        int slabCount = Integer.numberOfTrailingZeros(maxSlot) - minSlotShift + 1;
        this.slabs = new PowerOfTwoSlab[slabCount];

        initSlabs();
    }

    private void initSlabs() {
        int totalWeight = 0;
        for (int i = 0; i < slabs.length; i++) {
            int slotSize = minSlot << i;
            totalWeight += slotSize * slotSize;
        }

        int yOffset = 0;
        for (int i = 0; i < slabs.length; i++) {
            int slotSize = minSlot << i;
            int weight = slotSize * slotSize;

            // The last slab claims whatever vertical space remains.
            int slabHeight;
            if (i == slabs.length - 1) {
                slabHeight = this.height - yOffset;
            } else {
                // Each band's height is weighted by its slot area, and the long cast keeps height
                // times weight within range. Example: height 1024, slots 16, 32 and 64, and
                // padding 1 give weights 256, 1024 and 4096 (total 5376), so the slab heights are
                // 48, 195 and the remaining 781.
                slabHeight = (int) ((long) this.height * weight / totalWeight);
                // Every slab except the last is at least one padded cell tall, which can use up
                // height that later slabs would need.
                slabHeight = Math.max(slabHeight, slotSize + padding * 2);
            }

            // The height is clamped to what is left of the page; a slab with no room is stored as
            // null, and every method below checks for null before using a slab.
            int available = Math.min(slabHeight, this.height - yOffset);
            if (available <= 0) {
                slabs[i] = null;
                continue;
            }

            slabs[i] = new PowerOfTwoSlab(slotSize, 0, yOffset, width, available, padding);
            yOffset += available;
        }
    }

    // Slab index for an allocation: 0 when it needs no more than minSlot, -1 when it
    // exceeds maxSlot, otherwise ceil(log2(size)) offset to minSlot, clamped to maxSlot.
    private int slabIndexFor(int size) {
        if (size <= minSlot) {
            return 0;
        }
        if (size > maxSlot) {
            return -1;
        }
        // Example: size 40 with minSlot 16 rounds up to 64, whose trailing-zero count 6 minus
        // shift 4 gives slab 2.
        int p = Integer.highestOneBit(size);
        if (p < size) {
            p *= 2;
        }
        int index = Integer.numberOfTrailingZeros(Math.min(p, maxSlot)) - minSlotShift;
        return index;
    }

    @Nullable
    @Override
    public Allocation findAllocation(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        int maxDim = Math.max(width, height);
        if (maxDim > maxSlot) {
            return null;
        }

        int slabIdx = slabIndexFor(maxDim);
        if (slabIdx < 0 || slabIdx >= slabs.length || slabs[slabIdx] == null) {
            return null;
        }

        Allocation result = slabs[slabIdx].allocate(width, height);
        if (result == null) {
            // Larger slabs are tried in ascending order; slabIdx is updated so that the entry
            // records the slab that actually holds the cell.
            for (int i = slabIdx + 1; i < slabs.length; i++) {
                if (slabs[i] != null) {
                    result = slabs[i].allocate(width, height);
                    if (result != null) {
                        slabIdx = i;
                        break;
                    }
                }
            }
        }

        if (result == null) {
            return null;
        }

        // Ids count up from 1 and restart only on clear, which also empties entries, so live ids
        // are unique.
        int id = nextId++;
        Allocation wrapped = new Allocation(
            id,
            result.getX(),
            result.getY(),
            result.getContentWidth(),
            result.getContentHeight(),
            result.getPaddedX(),
            result.getPaddedY(),
            result.getPaddedWidth(),
            result.getPaddedHeight()
        );
        entries.put(id, new AtlasEntry(wrapped, slabIdx, result.getId()));
        return wrapped;
    }

    @Override
    public boolean release(int id) {
        AtlasEntry entry = entries.remove(id);
        // An unknown or already released id returns false without touching any slab.
        if (entry == null) {
            return false;
        }
        PowerOfTwoSlab slab = slabs[entry.slabIndex];
        if (slab != null) {
            return slab.release(entry.slotIndex);
        }
        return false;
    }

    @Override
    public void clear() {
        for (PowerOfTwoSlab slab : slabs) {
            if (slab != null) {
                slab.clear();
            }
        }
        entries.clear();
        nextId = 1;
    }

    @Override
    public float getOccupancy() {
        long usedArea = 0;
        for (AtlasEntry entry : entries.values()) {
            // Occupancy counts whole padded cells, not requested sizes: a 10x10 request in a 16
            // slot with padding 1 counts 18 x 18 = 324.
            usedArea += (long) entry.region.getPaddedWidth() * entry.region.getPaddedHeight();
        }
        long totalArea = (long) width * height;
        return totalArea == 0 ? 0.0f : (float) usedArea / totalArea;
    }

    @Override
    public int getAllocationCount() {
        return entries.size();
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
        if (width <= 0 || height <= 0) {
            return false;
        }

        int maxDim = Math.max(width, height);
        if (maxDim > maxSlot) {
            return false;
        }

        int startIdx = slabIndexFor(maxDim);
        if (startIdx < 0) {
            return false;
        }

        // Checks the start slab and every larger non-null slab for a free cell; nothing is
        // reserved.
        for (int i = startIdx; i < slabs.length; i++) {
            if (slabs[i] != null && slabs[i].canFit(width, height)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<Allocation> getAllocations() {
        List<Allocation> result = new ArrayList<Allocation>(entries.size());
        for (AtlasEntry entry : entries.values()) {
            result.add(entry.region);
        }
        return result;
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.POWER_OF_TWO_SLAB;
    }

    public int getMinSlot() {
        return minSlot;
    }

    public int getMaxSlot() {
        return maxSlot;
    }

    public int getSlabCount() {
        return slabs.length;
    }

    /**
     * One horizontal band of slots of a single size. Slots are filled left to right,
     * row by row, across the slab.
     */
    static class PowerOfTwoSlab {

        private final int slotSize;
        private final int originX;
        private final int originY;
        private final int slabWidth;
        private final int slabHeight;
        private final int slabPadding;
        private final int columns;
        private final int rows;
        /**
         * Zero when the slab is narrower or shorter than one padded cell, in which case allocate
         * and canFit always refuse.
         */
        private final int capacity;

        private final BitSet usedSlots;
        /**
         * Tracks the lowest clear bit through allocate, release and clear, so cells fill in index
         * order and the lowest freed cell is reused first.
         */
        private int firstFreeSlot = 0;
        private int usedCount = 0;

        /**
         * Maps a slab-local id to its region; release looks the region up here and maps its padded
         * origin back to a cell.
         */
        private final Map<Integer, Allocation> regions = new HashMap<Integer, Allocation>();
        private int nextId = 1;

        PowerOfTwoSlab(int slotSize, int originX, int originY, int slabWidth, int slabHeight, int slabPadding) {
            this.slotSize = slotSize;
            this.originX = originX;
            this.originY = originY;
            this.slabWidth = slabWidth;
            this.slabHeight = slabHeight;
            this.slabPadding = slabPadding;

            int cellSize = slotSize + slabPadding * 2;
            // Example: width 512, slot 64 and padding 1 give 66-pixel cells, so 7 columns; a
            // 781-pixel-tall slab has 11 rows, for 77 cells.
            this.columns = slabWidth / cellSize;
            this.rows = slabHeight / cellSize;
            this.capacity = columns * rows;
            this.usedSlots = new BitSet(Math.max(1, capacity));
        }

        @Nullable
        Allocation allocate(int width, int height) {
            if (usedCount >= capacity || capacity <= 0) {
                return null;
            }
            if (width > slotSize || height > slotSize) {
                return null;
            }

            int slot = firstFreeSlot;
            if (slot >= capacity) {
                slot = usedSlots.nextClearBit(0);
                if (slot >= capacity) {
                    return null;
                }
            }

            usedSlots.set(slot);
            usedCount++;
            firstFreeSlot = usedSlots.nextClearBit(slot + 1);

            int cellSize = slotSize + slabPadding * 2;
            // Cells are numbered row by row. Example: with 7 columns, cell 9 is column 2, row 1,
            // so its cell starts 132 right of and 66 below the slab origin, and its content starts
            // one padding further in.
            int col = slot % columns;
            int row = slot / columns;
            int cellX = originX + col * cellSize;
            int cellY = originY + row * cellSize;
            int contentX = cellX + slabPadding;
            int contentY = cellY + slabPadding;

            int id = nextId++;
            Allocation region = new Allocation(
                id, contentX, contentY, width, height,
                cellX, cellY, slotSize + slabPadding * 2, slotSize + slabPadding * 2
            );
            regions.put(id, region);
            return region;
        }

        boolean release(int id) {
            Allocation region = regions.remove(id);
            if (region == null) {
                return false;
            }

            int cellSize = slotSize + slabPadding * 2;
            // Inverts the row-by-row numbering, using the stored padded origin to recover the cell
            // index.
            int col = (region.getPaddedX() - originX) / cellSize;
            int row = (region.getPaddedY() - originY) / cellSize;
            int slot = row * columns + col;

            if (slot >= 0 && slot < capacity) {
                usedSlots.clear(slot);
                usedCount--;
                if (slot < firstFreeSlot) {
                    firstFreeSlot = slot;
                }
            }
            return true;
        }

        void clear() {
            usedSlots.clear();
            usedCount = 0;
            firstFreeSlot = 0;
            regions.clear();
            nextId = 1;
        }

        boolean canFit(int width, int height) {
            // Only checks that a free cell exists and that the size fits the slot.
            return usedCount < capacity && capacity > 0
                && width <= slotSize && height <= slotSize;
        }
    }

    /**
     * Links an atlas-level allocation to the index of the slab holding it and to that slab's own
     * id for it; the own id is kept in slotIndex and passed back to the slab's release.
     */
    static class AtlasEntry {

        final Allocation region;
        final int slabIndex;
        final int slotIndex;

        AtlasEntry(Allocation region, int slabIndex, int slotIndex) {
            this.region = region;
            this.slabIndex = slabIndex;
            this.slotIndex = slotIndex;
        }
    }
}
