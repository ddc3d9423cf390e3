package net.selvotro.feather;

import java.util.List;

/**
 * Sorts placements in place by depth, ascending, using an LSD radix sort on the float bit
 * patterns. The work arrays are reused between calls, and a sort is skipped for zero or one
 * element.
 */
public final class PlacementSorter {

    private static final int INITIAL_CAPACITY = 1024;
    private static final float GROWTH_FACTOR = 2F;

    private float[] keys;
    private int[] indices;
    private int[] tempIndices;
    private final int[] counts = new int[256];
    private Placement2[] sorted;
    private int capacity;
    private final int initialCapacity;
    private final float growthFactor;

    public PlacementSorter() {
        this(INITIAL_CAPACITY, GROWTH_FACTOR);
    }

    public PlacementSorter(final int initialCapacity, final float growthFactor) {
        this.initialCapacity = initialCapacity;
        this.growthFactor = growthFactor;
        this.capacity = initialCapacity;
        this.keys = new float[initialCapacity];
        this.indices = new int[initialCapacity];
        this.tempIndices = new int[initialCapacity];
        this.sorted = new Placement2[initialCapacity];
    }

    public void sort(final List<Placement2> refs) {
        final int size = refs.size();
        if (size <= 1) {
            return;
        }

        ensureCapacity(size);

        // The depth is the third column of the transform applied to (x, y, z, 1).
        for (int i = 0; i < size; i++) {
            final Placement2 ref = refs.get(i);
            indices[i] = i;

            final float depth =
                    ref.transform.m02() * ref.x +
                    ref.transform.m12() * ref.y +
                    ref.transform.m22() * ref.z +
                    ref.transform.m32();
            keys[i] = depth;
        }

        radixPass(size);
        reorder(refs, size);
    }

    /**
     * Grows by repeated multiplication. For example, capacity 1024 with size 3000 goes to 2048 and
     * then to 4096. Old contents are dropped, which is fine because sort rewrites every slot it
     * reads.
     */
    private void ensureCapacity(final int size) {
        if (size <= capacity) {
            return;
        }

        int newCapacity = capacity;
        while (newCapacity < size) {
            newCapacity = (int) (newCapacity * growthFactor);
        }

        allocate(newCapacity);
    }

    private void allocate(final int newCapacity) {
        keys = new float[newCapacity];
        indices = new int[newCapacity];
        tempIndices = new int[newCapacity];
        sorted = new Placement2[newCapacity];
        capacity = newCapacity;
    }

    /**
     * Four 8-bit passes over 32-bit keys. Each pass is stable because the scatter walks backwards.
     * After the final swap, indices holds the sorted order.
     */
    private void radixPass(final int size) {
        for (int i = 0; i < size; i++) {
            // Makes unsigned int order match float order. Negative floats get all bits flipped and
            // non-negative ones only the sign bit. For example, -1.0 becomes 0x407FFFFF and 1.0
            // becomes 0xBF800000.
            final int bits = Float.floatToIntBits(keys[i]);
            keys[i] = Float.intBitsToFloat(bits ^ ((bits >> 31) | 0x80000000));
        }

        for (int bitOffset = 0; bitOffset < 32; bitOffset += 8) {
            for (int i = 0; i < 256; i++) {
                counts[i] = 0;
            }

            for (int i = 0; i < size; i++) {
                final int index = indices[i];
                final int key = Float.floatToRawIntBits(keys[index]);
                // The byte is masked to 0..255, so the sign-propagating shift cannot yield a
                // negative bucket.
                final int value = (key >> bitOffset) & 0xFF;
                counts[value]++;
            }

            for (int i = 1; i < 256; i++) {
                counts[i] += counts[i - 1];
            }

            for (int i = size - 1; i >= 0; i--) {
                final int index = indices[i];
                final int key = Float.floatToRawIntBits(keys[index]);
                final int value = (key >> bitOffset) & 0xFF;
                tempIndices[--counts[value]] = index;
            }

            int[] swap = indices;
            indices = tempIndices;
            tempIndices = swap;
        }

        // Undoes the transform above so keys hold the real depths again.
        for (int i = 0; i < size; i++) {
            final int bits = Float.floatToIntBits(keys[i]);
            keys[i] = Float.intBitsToFloat(bits ^ (((bits >> 31) - 1) | 0x80000000));
        }
    }

    /**
     * Placements are gathered into a separate array first, because writing into refs directly
     * would overwrite entries that later indices still need.
     */
    private void reorder(final List<Placement2> refs, final int size) {
        for (int i = 0; i < size; i++) {
            sorted[i] = refs.get(indices[i]);
        }

        for (int i = 0; i < size; i++) {
            refs.set(i, sorted[i]);
        }
    }
}
