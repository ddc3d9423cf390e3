/*
 * Stably sorts a list of geometry in place by a float key, using a four-pass
 * least-significant-digit radix sort over the key bits. The key and index arrays are preallocated
 * and reused across calls. They grow by growthFactor when a list exceeds capacity and never
 * shrink, so one instance must not sort two lists at once. sortAscending and sortDescending differ
 * only in negating the key.
 */
package net.selvotro.feather;

import java.util.List;

public class RadixSorter {

    private static final int DEFAULT_CAPACITY = 1024;
    private static final float DEFAULT_GROWTH = 2.0f;
    private float[] keys;
    private int[] indices;
    private int[] tempIndices;
    /**
     * One count per byte value, reset at the start of each pass.
     */
    private final int[] histogram = new int[256];
    private Geometry[] sortedGeometry;
    private int capacity;

    private final int initialCapacity;
    private final float growthFactor;

    public RadixSorter() {
        this(DEFAULT_CAPACITY, DEFAULT_GROWTH);
    }

    public RadixSorter(int initialCapacity, float growthFactor) {
        this.initialCapacity = initialCapacity;
        this.growthFactor = growthFactor;
        this.capacity = initialCapacity;
        this.keys = new float[initialCapacity];
        this.indices = new int[initialCapacity];
        this.tempIndices = new int[initialCapacity];
        this.sortedGeometry = new Geometry[initialCapacity];
    }

    public void sortAscending(List<Geometry> geometry, DepthKeyFunction depthFn) {
        int count = geometry.size();
        // Zero or one element needs no reordering, and the arrays stay untouched.
        if (count <= 1) return;
        ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            Geometry g = geometry.get(i);
            indices[i] = i;
            float z = depthFn.computeZ(g);
            keys[i] = z;
        }
        radixSortKeys(count);
        applyOrder(geometry, count);
    }

    public void sortDescending(List<Geometry> geometry, DepthKeyFunction depthFn) {
        int count = geometry.size();
        if (count <= 1) return;
        ensureCapacity(count);
        for (int i = 0; i < count; i++) {
            Geometry g = geometry.get(i);
            indices[i] = i;
            float z = depthFn.computeZ(g);
            // Negating makes the largest z sort first, while ties still keep list order.
            keys[i] = -z;
        }
        radixSortKeys(count);
        applyOrder(geometry, count);
    }

    private void ensureCapacity(int required) {
        if (required <= capacity) return;
        int newCap = capacity;
        while (newCap < required) newCap = (int) (newCap * growthFactor);
        allocate(newCap);
    }

    private void allocate(int cap) {
        keys = new float[cap];
        indices = new int[cap];
        tempIndices = new int[cap];
        sortedGeometry = new Geometry[cap];
        capacity = cap;
    }

    private void radixSortKeys(int count) {
        // Flip the float bits so that their unsigned byte order follows numeric order
        for (int i = 0; i < count; i++) {
            int bits = Float.floatToIntBits(keys[i]);
            // Positives get only the sign bit set and negatives have every bit inverted: 1.0f
            // (0x3F800000) becomes 0xBF800000 and -1.0f becomes 0x407FFFFF, so -1 now sorts below
            // 1.
            int mask = (bits >> 31) | 0x80000000;
            keys[i] = Float.intBitsToFloat(bits ^ mask);
        }
        // LSD radix sort of the indices, one byte per pass
        for (int shift = 0; shift < 32; shift += 8) {
            for (int i = 0; i < 256; i++) histogram[i] = 0;
            for (int i = 0; i < count; i++) {
                // Raw bits keep NaN-shaped flipped patterns as stored, where floatToIntBits would
                // collapse them to one value.
                int bits = Float.floatToRawIntBits(keys[indices[i]]);
                histogram[(bits >> shift) & 0xFF]++;
            }
            // Inclusive prefix sums leave histogram[b] one past the last slot for byte b, so
            // counts 2 and 3 for bytes 0 and 1 become 2 and 5.
            for (int i = 1; i < 256; i++) histogram[i] += histogram[i-1];
            // Walking backward with a pre-decrement keeps equal bytes in their previous relative
            // order, which each later pass relies on.
            for (int i = count - 1; i >= 0; i--) {
                int bits = Float.floatToRawIntBits(keys[indices[i]]);
                int bucket = (bits >> shift) & 0xFF;
                tempIndices[--histogram[bucket]] = indices[i];
            }
            // After four swaps the final order is back in indices for applyOrder.
            int[] swap = indices; indices = tempIndices; tempIndices = swap;
        }
        for (int i = 0; i < count; i++) {
            int bits = Float.floatToRawIntBits(keys[i]);
            int mask = ((bits >> 31) - 1) | 0x80000000;
            keys[i] = Float.intBitsToFloat(bits ^ mask);
        }
    }

    private void applyOrder(List<Geometry> geometry, int count) {
        // Goes through sortedGeometry first because writing into the list directly would overwrite
        // elements not yet read.
        for (int i = 0; i < count; i++) sortedGeometry[i] = geometry.get(indices[i]);
        for (int i = 0; i < count; i++) geometry.set(i, sortedGeometry[i]);
    }

}
