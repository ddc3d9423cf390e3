package net.selvotro.feather;

import java.util.List;

/**
 * Zero-allocation radix sorter optimized for sorting AbstractValueEvaluator objects by floating-point values.
 *
 * Features:
 * - Zero allocations during sorting (all buffers reused)
 * - Automatic buffer growth with configurable growth factor
 * - Handling of negative floats via bit manipulation
 * - Index indirection pattern for efficient sorting of complex objects
 *
 * Algorithm:
 * 1. Extract float values and convert to integer bit patterns
 * 2. Flip sign bits for proper IEEE 754 float ordering (negative floats sort correctly)
 * 3. Sort integer bit patterns using LSD radix sort with 8-bit digits (4 passes)
 * 4. Apply resulting permutation to objects
 *
 * Performance: O(4n) time complexity, O(n) space complexity (one-time allocation)
 */
public final class RadixSorter2 {
    // ===== Configuration =====
    private static final int DEFAULT_CAPACITY = 1024;
    private static final float DEFAULT_GROWTH = 2.0f;

    // ===== Pre-allocated Buffers (Reused) =====
    private float[] sortKeys;
    private int[] indices;
    private int[] tmpIndices;
    private final int[] bucketCounts = new int[256];
    private AbstractValueEvaluator[] sortedItems;

    // ===== State =====
    private int capacity;
    private final int initialCapacity;
    private final float growthFactor;

    /**
     * Creates a radix sorter with default configuration.
     */
    public RadixSorter2() {
        this(DEFAULT_CAPACITY, DEFAULT_GROWTH);
    }

    /**
     * Creates a radix sorter with custom configuration.
     *
     * @param initialCapacity Initial buffer size (preallocated)
     * @param growthFactor Growth multiplier when buffers need to expand (e.g., 2.0 = double size)
     */
    public RadixSorter2(int initialCapacity, float growthFactor) {
        this.initialCapacity = initialCapacity;
        this.growthFactor = growthFactor;
        this.capacity = initialCapacity;

        // Pre-allocate all buffers
        this.sortKeys = new float[initialCapacity];
        this.indices = new int[initialCapacity];
        this.tmpIndices = new int[initialCapacity];
        this.sortedItems = new AbstractValueEvaluator[initialCapacity];
    }

    /**
     * Sorts a list of value evaluators in-place by their evaluated value.
     * Uses ascending order (lowest value first).
     *
     * Complexity: O(n) time, O(1) additional space (zero allocations)
     *
     * @param evaluators List to sort (must be a mutable list)
     */
    public void sort(List<AbstractValueEvaluator> evaluators) {
        // Lists of size 0 or 1 are left untouched and never grow the buffers.
        final int size = evaluators.size();

        // Edge case: empty or single-element lists don't need sorting
        if (size <= 1) {
            return;
        }

        ensureCapacity(size);

        // === Phase 1: Extract sort keys from objects ===
        for (int i = 0; i < size; i++) {
            AbstractValueEvaluator evaluator = evaluators.get(i);
            // Indices restart as the identity each call, so no permutation from an earlier sort
            // carries over.
            indices[i] = i;
            // evaluate runs exactly once per element per sort. The passes only read this cached
            // key.
            sortKeys[i] = evaluator.evaluate();
        }

        // === Phase 2: Radix sort the float keys (sorts both keys and indices) ===
        radixSortKeys(size);

        // === Phase 3: Apply the permutation to the actual objects ===
        applyPermutation(evaluators, size);
    }

    /**
     * Ensures all buffers can hold at least the required size.
     * Grows buffers by the configured growth factor if necessary.
     */
    private void ensureCapacity(int required) {
        if (required <= capacity) {
            return; // No growth needed
        }

        // Calculate new capacity
        int newCapacity = capacity;
        // With the defaults, a list of 3000 grows the capacity 1024 → 2048 → 4096. Truncation
        // means the loop only advances while capacity times factor exceeds the old capacity, so a
        // capacity of 0, or 1 with a factor of 1.5, never grows.
        while (newCapacity < required) {
            newCapacity = (int) (newCapacity * growthFactor);
        }

        // Reallocate all buffers
        reallocate(newCapacity);
    }

    /**
     * Reallocates all buffers to the new capacity.
     * This is the only allocating operation in normal usage.
     */
    private void reallocate(int newCapacity) {
        // Old contents are dropped, not copied. Every sort fills the first size slots before
        // reading them.
        sortKeys = new float[newCapacity];
        indices = new int[newCapacity];
        tmpIndices = new int[newCapacity];
        sortedItems = new AbstractValueEvaluator[newCapacity];
        capacity = newCapacity;
    }

    /**
     * Sorts float keys using bit-flipped LSD radix sort.
     *
     * Algorithm:
     * 1. Flip sign bits: map negative floats (0x80000000+) to positive range so they sort before positives
     * 2. LSD radix sort: 4 passes, one per byte (8 bits each)
     * 3. Remap the stored keys with a second mask (the keys are not read again afterwards)
     *
     * Key mapping:
     * - Negative floats: 0x80000000-0xFFFFFFFF flipped to 0x00000000-0x7FFFFFFF
     * - Positive floats: 0x00000000-0x7FFFFFFF flipped to 0x80000000-0xFFFFFFFF
     */
    private void radixSortKeys(int count) {
        // Step 1: Flip sign bits for proper float ordering
        // This makes: -2.0 < -1.0 < 0.0 < 1.0 < 2.0 sort correctly by bit pattern
        for (int i = 0; i < count; i++) {
            int bits = Float.floatToIntBits(sortKeys[i]);

            // If bit 31 (sign bit) is set (negative float), flip all bits
            // If bit 31 is clear (positive float), only flip the sign bit
            // Result: all negative floats have MSB=0, all positive floats have MSB=1
            bits ^= (bits >> 31) | 0x80000000;

            sortKeys[i] = Float.intBitsToFloat(bits);
        }

        // Step 2: LSD radix sort - process from least significant to most significant byte
        for (int shift = 0; shift < 32; shift += 8) {  // 4 passes: shift=0, 8, 16, 24

            // Clear bucket counts
            for (int i = 0; i < 256; i++) {
                bucketCounts[i] = 0;
            }

            // Histogram: count how many floats go in each bucket
            for (int i = 0; i < count; i++) {
                // Keys stay at their original positions and only indices is permuted, so each key
                // is read through indices[i].
                int bits = Float.floatToRawIntBits(sortKeys[indices[i]]);
                // The arithmetic shift sign-extends, but masking with 0xFF keeps the bucket in
                // 0–255 even at shift 24.
                int bucket = (bits >> shift) & 0xFF;  // Extract 8 bits
                bucketCounts[bucket]++;
            }

            // Prefix sum: convert histogram to end positions for each bucket
            for (int i = 1; i < 256; i++) {
                // Example: counts {2, 0, 3} become {2, 2, 5}, so bucket 2 fills slots 2 to 4.
                bucketCounts[i] += bucketCounts[i - 1];
            }

            // Scatter: place elements in sorted order
            // Process in reverse to maintain stability (older elements stay before newer ones)
            for (int i = count - 1; i >= 0; i--) {
                int bits = Float.floatToRawIntBits(sortKeys[indices[i]]);
                int bucket = (bits >> shift) & 0xFF;
                // The predecrement fills each bucket from its end. Together with the reverse walk,
                // this keeps equal bytes in the previous pass's order, which LSD ordering depends
                // on.
                tmpIndices[--bucketCounts[bucket]] = indices[i];
            }

            // Swap buffers: the temporary array becomes our main array for next pass
            int[] swap = indices;
            indices = tmpIndices;
            tmpIndices = swap;
        }

        // Step 3: Remap the stored keys with a second mask
        for (int i = 0; i < count; i++) {
            int bits = Float.floatToIntBits(sortKeys[i]);

            // ((bits >> 31) - 1) is 0xFFFFFFFE when the sign bit is set and 0xFFFFFFFF when it is clear
            bits ^= ((bits >> 31) - 1) | 0x80000000;

            sortKeys[i] = Float.intBitsToFloat(bits);
        }
    }

    /**
     * Applies the sorted permutation to the actual objects.
     * After this, the input list is sorted by the evaluated values.
     */
    private void applyPermutation(List<AbstractValueEvaluator> evaluators, int count) {
        // Reorder: indices[0] says which original position should go first, etc.
        for (int i = 0; i < count; i++) {
            // indices[i] is the original position of the i-th smallest key. Staging into
            // sortedItems avoids overwriting items that still have to be read.
            sortedItems[i] = evaluators.get(indices[i]);
        }

        // Copy back to original list
        for (int i = 0; i < count; i++) {
            // Writes back with set, so the list must support set. The size never changes.
            evaluators.set(i, sortedItems[i]);
        }
    }
}
