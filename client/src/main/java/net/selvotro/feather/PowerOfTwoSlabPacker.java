package net.selvotro.feather;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Texture packer that divides the atlas into fixed-size slabs at power-of-two sizes.
 * <p>
 * The atlas is split into horizontal bands. Each band handles allocations of a specific
 * power-of-two size (its "slot"), using a grid of uniform slots within the band.
 * Allocations are routed to the smallest band whose slot size can contain them, falling
 * back to larger bands when that band is full.
 * <p>
 * Band heights are proportional to slot area. Bands that would receive no height are
 * skipped entirely. The layout is computed at construction time for a fixed set of
 * sizes ({@code minSlot} to {@code maxSlot}).
 */
public class PowerOfTwoSlabPacker implements AtlasStats {

    private final int atlasWidth;
    private final int atlasHeight;
    private final int minSlot;
    private final int maxSlot;
    private final int padding;

    private final Slab[] slabs;
    /**
     * Exponent of minSlot. Slab i holds slots of size minSlot << i, so a slot size maps to its
     * index by subtracting this exponent. For example, minSlot 16 gives 4, and a 64 slot maps to 6
     * - 4 = 2.
     */
    private final int minSlotExponent; // Integer.numberOfTrailingZeros(minSlot)

    /**
     * Keys are atlas-level IDs from allocate. Each maps back to the owning slab and to that slab's
     * own ID, which slabs number separately.
     */
    private final Map<Integer, SlabAllocation> allocations;
    private int nextAllocationId;

    /**
     * Creates a new power-of-two slab packer.
     *
     * @param atlasWidth  atlas texture width in pixels
     * @param atlasHeight atlas texture height in pixels
     * @param minSlot     minimum slot size (power of two)
     * @param maxSlot     maximum slot size (power of two)
     * @param padding     padding in pixels around each allocation
     */
    public PowerOfTwoSlabPacker(int atlasWidth, int atlasHeight, int minSlot, int maxSlot, int padding) {
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive, got: " + atlasWidth + "x" + atlasHeight);
        }
        if (minSlot <= 0 || Integer.bitCount(minSlot) != 1) {
            throw new IllegalArgumentException("minSlot must be a positive power of two, got: " + minSlot);
        }
        if (maxSlot <= 0 || Integer.bitCount(maxSlot) != 1) {
            throw new IllegalArgumentException("maxSlot must be a positive power of two, got: " + maxSlot);
        }
        if (minSlot > maxSlot) {
            throw new IllegalArgumentException("minSlot (" + minSlot + ") must not exceed maxSlot (" + maxSlot + ")");
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }

        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.minSlot = minSlot;
        this.maxSlot = maxSlot;
        this.padding = padding;

        this.allocations = new HashMap<>();
        // IDs start at 1 and only increase until clear() resets them.
        this.nextAllocationId = 1;

        this.minSlotExponent = Integer.numberOfTrailingZeros(minSlot);
        // There is one slab per power of two from minSlot to maxSlot inclusive. For example, 16 to
        // 256 gives 8 - 4 + 1 = 5 slabs.
        int numSlabs = Integer.numberOfTrailingZeros(maxSlot) - minSlotExponent + 1;
        this.slabs = new Slab[numSlabs];

        layoutSlabs();
    }

    /**
     * Stacks bands from the top at x 0, each spanning the full atlas width. With slots 16, 32 and
     * 64 the weights are 256, 1024 and 4096, for a total of 5376.
     */
    private void layoutSlabs() {
        // Divide vertical space proportionally by slot area
        int totalWeight = 0;
        for (int i = 0; i < slabs.length; i++) {
            int slotSize = minSlot << i;
            totalWeight += slotSize * slotSize;
        }

        int currentY = 0;
        for (int i = 0; i < slabs.length; i++) {
            int slotSize = minSlot << i;
            int weight = slotSize * slotSize;

            int bandHeight;
            if (i == slabs.length - 1) {
                // Last slab gets remaining height
                bandHeight = atlasHeight - currentY;
            } else {
                // Widened to long so the product cannot overflow before the division. For example,
                // height 1024, weight 1024 and total 5376 give 195.
                bandHeight = (int) ((long) atlasHeight * weight / totalWeight);
                // Ensure at least one row of slots fits
                bandHeight = Math.max(bandHeight, slotSize + padding * 2);
            }

            // Don't exceed atlas height
            bandHeight = Math.min(bandHeight, atlasHeight - currentY);

            // A null entry means that size has no band, and the other methods skip null slabs.
            // Once currentY reaches atlasHeight, every later band is null.
            if (bandHeight <= 0) {
                // Skip bands that would receive zero height
                slabs[i] = null;
                continue;
            }

            // A band narrower or shorter than one padded slot still gets a Slab, which then has
            // zero slots and reports itself full.
            slabs[i] = new Slab(slotSize, 0, currentY, atlasWidth, bandHeight, padding);
            currentY += bandHeight;
        }
    }

    /**
     * Returns the index of the smallest power-of-two slot at or above size, or -1 above maxSlot.
     * With minSlot 16, size 40 rounds to 64, giving index 2. Any size at or below minSlot maps to
     * 0.
     */
    private int slabIndexFor(int size) {
        if (size <= minSlot) {
            return 0;
        }
        if (size > maxSlot) {
            return -1; // Too large for any slab
        }
        // Round up to next power of two
        int pot = Integer.highestOneBit(size);
        if (pot < size) {
            pot <<= 1;
        }
        pot = Math.min(pot, maxSlot);
        return Integer.numberOfTrailingZeros(pot) - minSlotExponent;
    }

    @Override
    public @Nullable PackedRect allocate(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        // Slots are square, so the longer side picks the slab.
        int maxDim = Math.max(width, height);
        if (maxDim > maxSlot) {
            return null; // Too large for any slab
        }

        int slabIndex = slabIndexFor(maxDim);
        // Returns null when the target band was skipped at layout.
        if (slabIndex < 0 || slabIndex >= slabs.length || slabs[slabIndex] == null) {
            return null;
        }

        // Try the target slab
        Slab slab = slabs[slabIndex];
        PackedRect slabAlloc = slab.allocate(width, height);

        // Fall back to larger slabs if the target is full
        if (slabAlloc == null) {
            // Only larger slabs are tried, since a smaller slot can never hold the request.
            for (int i = slabIndex + 1; i < slabs.length; i++) {
                if (slabs[i] == null) continue;
                slabAlloc = slabs[i].allocate(width, height);
                if (slabAlloc != null) {
                    // Records the slab that actually holds the rect, so release frees the right
                    // one.
                    slabIndex = i;
                    break;
                }
            }
        }

        if (slabAlloc == null) {
            return null;
        }

        // Wrap with atlas-level ID
        int id = nextAllocationId++;
        // Same geometry as the slab's rect, but under the atlas-level ID. The slab's own ID is
        // kept in SlabAllocation for release.
        PackedRect allocation = new PackedRect(
                id,
                slabAlloc.getX(), slabAlloc.getY(),
                slabAlloc.getWidth(), slabAlloc.getHeight(),
                slabAlloc.getPaddedX(), slabAlloc.getPaddedY(),
                slabAlloc.getPaddedWidth(), slabAlloc.getPaddedHeight()
        );

        allocations.put(id, new SlabAllocation(allocation, slabIndex, slabAlloc.getId()));
        return allocation;
    }

    @Override
    public boolean release(int allocationId) {
        // Removing first means releasing the same ID twice returns false the second time.
        SlabAllocation slabAlloc = allocations.remove(allocationId);
        if (slabAlloc == null) {
            return false;
        }

        Slab slab = slabs[slabAlloc.slabIndex];
        if (slab != null) {
            return slab.free(slabAlloc.slabAllocationId);
        }
        return false;
    }

    @Override
    public void clear() {
        for (Slab slab : slabs) {
            if (slab != null) {
                slab.clear();
            }
        }
        allocations.clear();
        // After a reset, IDs issued before clear() can name new allocations.
        nextAllocationId = 1;
    }

    @Override
    public float getUtilization() {
        long usedArea = 0;
        for (SlabAllocation alloc : allocations.values()) {
            // Counts the padded slot cell, not the requested size. A 20x20 request in a 32 slot
            // with padding 1 counts 34 * 34 = 1156.
            usedArea += (long) alloc.allocation.getPaddedWidth() * alloc.allocation.getPaddedHeight();
        }
        long totalArea = (long) atlasWidth * atlasHeight;
        return totalArea == 0 ? 0f : (float) usedArea / totalArea;
    }

    @Override
    public int getMaxWidth() {
        return allocations.size();
    }

    @Override
    public int getWidth() {
        return atlasWidth;
    }

    @Override
    public int getHeight() {
        return atlasHeight;
    }

    @Override
    public int getMaxHeight() {
        return padding;
    }

    @Override
    public boolean canFit(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }
        int maxDim = Math.max(width, height);
        if (maxDim > maxSlot) {
            return false;
        }
        int slabIndex = slabIndexFor(maxDim);
        if (slabIndex < 0) {
            return false;
        }
        // Check if target or any larger slab has free capacity
        for (int i = slabIndex; i < slabs.length; i++) {
            if (slabs[i] != null && slabs[i].canFit(width, height)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        // A new list, so later allocate or release calls do not change it.
        List<PackedRect> result = new ArrayList<>(allocations.size());
        for (SlabAllocation slabAlloc : allocations.values()) {
            result.add(slabAlloc.allocation);
        }
        return result;
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.POWER_OF_TWO_SLAB;
    }

    /**
     * Gets the minimum slot size.
     */
    public int getMinSlot() {
        return minSlot;
    }

    /**
     * Gets the maximum slot size.
     */
    public int getMaxSlot() {
        return maxSlot;
    }

    /**
     * Gets the number of slabs in this packer.
     */
    public int getSlabCount() {
        return slabs.length;
    }

    /**
     * Maps an atlas-level allocation to its slab and slab-level allocation ID.
     */
    static class SlabAllocation {
        final PackedRect allocation;
        final int slabIndex;
        final int slabAllocationId;

        SlabAllocation(PackedRect allocation, int slabIndex, int slabAllocationId) {
            this.allocation = allocation;
            this.slabIndex = slabIndex;
            this.slabAllocationId = slabAllocationId;
        }
    }

    /**
     * A single band of the atlas containing uniform slots of a given size.
     */
    static class Slab {
        /**
         * Grid of columns x rows padded cells, numbered row-major from the region's top-left
         * corner.
         */
        private final int slotSize;
        private final int regionX;
        private final int regionY;
        private final int regionWidth;
        private final int regionHeight;
        private final int padding;

        private final int columns;
        private final int rows;
        private final int slotCount;

        // Bitset tracking which slots are occupied (true = used)
        private final BitSet occupiedSlots;
        // Hint for the lowest potentially-free slot
        private int nextFreeHint;
        private int usedSlots;

        private final Map<Integer, PackedRect> allocations;
        private int nextAllocationId;

        /**
         * Creates a new slab.
         *
         * @param slotSize     size of each slot (power of two)
         * @param regionX      x offset of the slab region in the atlas
         * @param regionY      y offset of the slab region in the atlas
         * @param regionWidth  width of the slab region
         * @param regionHeight height of the slab region
         * @param padding      padding around each allocation
         */
        Slab(int slotSize, int regionX, int regionY, int regionWidth, int regionHeight, int padding) {
            this.slotSize = slotSize;
            this.regionX = regionX;
            this.regionY = regionY;
            this.regionWidth = regionWidth;
            this.regionHeight = regionHeight;
            this.padding = padding;

            this.nextFreeHint = 0;
            this.usedSlots = 0;
            this.allocations = new HashMap<>();
            this.nextAllocationId = 1;

            // Each cell is the slot plus padding on both sides. With slot 32, padding 2 and width
            // 1024, cells are 36 wide, giving 28 columns with 16 pixels unused.
            int paddedSlotSize = slotSize + padding * 2;
            this.columns = regionWidth / paddedSlotSize;
            this.rows = regionHeight / paddedSlotSize;
            this.slotCount = columns * rows;
            this.occupiedSlots = new BitSet(Math.max(1, slotCount));
        }

        /**
         * Attempts to allocate space in this slab.
         *
         * @param width  requested width
         * @param height requested height
         * @return allocated rect or null if this slab is full or the size does not fit a slot
         */
        @Nullable
        PackedRect allocate(int width, int height) {
            // slotCount is 0 when the region cannot hold one padded cell.
            if (usedSlots >= slotCount || slotCount <= 0) {
                return null;
            }
            if (width > slotSize || height > slotSize) {
                return null;
            }

            // Find next free slot starting from hint
            int slotIndex = nextFreeHint;
            // Every slot below the hint is occupied, so the hint is the lowest free slot and is
            // taken without testing its bit. It reaches slotCount when the last slot fills.
            if (slotIndex >= slotCount) {
                // Search from beginning as fallback
                slotIndex = occupiedSlots.nextClearBit(0);
                if (slotIndex >= slotCount) {
                    return null;
                }
            }

            // Mark slot as occupied
            occupiedSlots.set(slotIndex);
            usedSlots++;

            // Update hint to next free slot
            nextFreeHint = occupiedSlots.nextClearBit(slotIndex + 1);

            // Calculate position
            int paddedSlotSize = slotSize + padding * 2;
            // Row-major order: with 28 columns, index 30 is col 2, row 1.
            int col = slotIndex % columns;
            int row = slotIndex / columns;

            int paddedX = regionX + col * paddedSlotSize;
            int paddedY = regionY + row * paddedSlotSize;
            int contentX = paddedX + padding;
            int contentY = paddedY + padding;

            int id = nextAllocationId++;
            // The padded size is always the whole cell, while content keeps the requested size. A
            // smaller request leaves unused space in its cell.
            PackedRect allocation = new PackedRect(
                    id, contentX, contentY, width, height,
                    paddedX, paddedY,
                    slotSize + padding * 2,
                    slotSize + padding * 2
            );

            allocations.put(id, allocation);
            return allocation;
        }

        /**
         * Frees a slot by allocation ID.
         *
         * @param allocationId the allocation to free
         * @return true if freed
         */
        boolean free(int allocationId) {
            PackedRect alloc = allocations.remove(allocationId);
            if (alloc == null) {
                return false;
            }

            // Recover slot index from padded position
            int paddedSlotSize = slotSize + padding * 2;
            // Inverts the position math in allocate, which relies on paddedX/paddedY being the
            // cell corner.
            int col = (alloc.getPaddedX() - regionX) / paddedSlotSize;
            int row = (alloc.getPaddedY() - regionY) / paddedSlotSize;
            int slotIndex = row * columns + col;

            if (slotIndex >= 0 && slotIndex < slotCount) {
                occupiedSlots.clear(slotIndex);
                usedSlots--;
                // Lowering the hint keeps it at the lowest free slot.
                if (slotIndex < nextFreeHint) {
                    nextFreeHint = slotIndex;
                }
            }

            return true;
        }

        /**
         * Clears all allocations from this slab.
         */
        void clear() {
            occupiedSlots.clear();
            usedSlots = 0;
            nextFreeHint = 0;
            allocations.clear();
            nextAllocationId = 1;
        }

        /**
         * Checks if an allocation of the given size could be accommodated.
         */
        boolean canFit(int width, int height) {
            // Same conditions as the early returns in allocate.
            if (width > slotSize || height > slotSize) {
                return false;
            }
            return usedSlots < slotCount && slotCount > 0;
        }
    }
}
