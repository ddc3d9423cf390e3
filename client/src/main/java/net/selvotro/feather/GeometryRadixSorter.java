package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;

/**
 * Radix sorter that orders geometry by Z-depth.
 * Uses radix sort with float-to-sortable-int conversion for O(n) sorting performance.
 */
public class GeometryRadixSorter {
    
    private static final int DEFAULT_CAPACITY = 1024;
    private static final float DEFAULT_GROWTH_FACTOR = 2.0f;
    
    /**
     * Indexed by each element's position in the input list; only indices is permuted, keys stay in
     * place.
     */
    private float[] keys;
    private int[] indices;
    private int[] tempIndices;
    
    // Radix sort histogram (256 bins for 8-bit radix)
    private final int[] histogram = new int[256];
    
    private IGeometryData[] sortedGeometry;
    private int capacity;
    private final int initialCapacity;
    private final float growthFactor;

    /**
     * Create a radix sorter with default parameters.
     */
    public GeometryRadixSorter() {
        this(DEFAULT_CAPACITY, DEFAULT_GROWTH_FACTOR);
    }

    /**
     * Create a radix sorter with custom capacity and growth parameters.
     * 
     * @param initialCapacity Initial capacity for internal arrays
     * @param growthFactor Growth factor when arrays need to expand
     */
    public GeometryRadixSorter(int initialCapacity, float growthFactor) {
        this.initialCapacity = initialCapacity;
        this.growthFactor = growthFactor;
        this.capacity = initialCapacity;
        this.keys = new float[initialCapacity];
        this.indices = new int[initialCapacity];
        this.tempIndices = new int[initialCapacity];
        this.sortedGeometry = new IGeometryData[initialCapacity];
    }

  /**
   * Sort geometry by Z-depth using radix sort.
   */
  public void sortByDistance(List<IGeometryData> geometryList, GeometryZFunction distanceFunc) {
    int size = geometryList.size();
    // Empty and single-element lists are already sorted and leave the internal arrays untouched.
    if (size <= 1) return;

    // Ensure our arrays are large enough
    ensureCapacity(size);

    // Initialize keys and indices
    for (int i = 0; i < size; i++) {
      IGeometryData geometry = geometryList.get(i);
      indices[i] = i;
      // computeZ runs exactly once per element, before any reordering.
      float transformedZ = distanceFunc.computeZ(geometry);
      keys[i] = transformedZ;
    }

    // Perform radix sort on keys
    radixSortKeys(size);

    // Apply sorted order to the geometry list
    applySortedOrder(geometryList, size);
  }

  /** Sort geometry by negated Z-depth using radix sort. */
  public void sortByNegatedDistance(
      List<IGeometryData> geometryList, GeometryZFunction distanceFunc) {
    int size = geometryList.size();
    if (size <= 1) return;

    // Ensure our arrays are large enough
    ensureCapacity(size);

    // Initialize keys and indices
    // NOTE: Multiplying the Z by -1 to sort in reverse order
    for (int i = 0; i < size; i++) {
      IGeometryData geometry = geometryList.get(i);
      indices[i] = i;
      // Negating turns the ascending sort into a descending one, so the largest Z ends up first.
      float transformedZ = -distanceFunc.computeZ(geometry);
      keys[i] = transformedZ;
    }

    // Perform radix sort on keys
    radixSortKeys(size);

    // Apply sorted order to the geometry list
    applySortedOrder(geometryList, size);
  }
    
    /**
     * Get the sorted indices for accessing geometry.
     * 
     * @return Array of sorted indices, valid for the size of the last sorted list
     */
    public int[] getSortedIndices() {
        // Returns the live internal array: only the first size entries of the last sort mean
        // anything, the next sort overwrites them, and a call with size 0 or 1 leaves them stale.
        return indices;
    }

    
    
    /**
     * Ensure internal arrays have sufficient capacity.
     * 
     * @param required Required capacity
     */
    private void ensureCapacity(int required) {
        if (required <= capacity) return;
        
        // Calculate new capacity using growth factor
        int newCapacity = capacity;
        // Grows geometrically until the request fits, e.g. capacity 1024 with factor 2 and 3000
        // required gives 2048, then 4096.
        while (newCapacity < required) {
            newCapacity = (int)(newCapacity * growthFactor);
        }
        
        // Resize all arrays
        resize(newCapacity);
    }
    
    /**
     * Resize internal arrays to new capacity.
     * 
     * @param newCapacity New capacity
     */
    private void resize(int newCapacity) {
        // The old contents are dropped; callers refill every array after resizing.
        keys = new float[newCapacity];
        indices = new int[newCapacity];
        tempIndices = new int[newCapacity];
        sortedGeometry = new IGeometryData[newCapacity];
        capacity = newCapacity;
    }
    
    /**
     * Perform radix sort on the keys array.
     * Radix sort processes data in groups of bytes (8 bits each).
     * 
     * @param size Number of elements to sort
     */
    private void radixSortKeys(int size) {
        // First, we need to handle the sign bit properly for floating point
        // Convert floats to sortable integers
        for (int i = 0; i < size; i++) {
            int bits = Float.floatToIntBits(keys[i]);
            // Flip the sign bit and invert negative numbers for proper sorting order
            bits ^= (bits >> 31) | 0x80000000;
            keys[i] = Float.intBitsToFloat(bits);
        }
        
        // Perform radix sort (4 passes for 32-bit data using 8-bit radix)
        // Use LSD (Least Significant Digit) radix sort for stable sorting
        for (int pass = 0; pass < 32; pass += 8) {
            // Clear histogram
            for (int i = 0; i < 256; i++) {
                histogram[i] = 0;
            }
            
            // Phase 1: Count occurrences of each byte value
            for (int i = 0; i < size; i++) {
                int bits = Float.floatToRawIntBits(keys[indices[i]]);
                // Masking with 0xFF treats the digit as unsigned, so the arithmetic shift's sign
                // fill does no harm.
                int byteValue = (bits >> pass) & 0xFF;
                histogram[byteValue]++;
            }
            
            // Phase 2: Compute cumulative sums (prefix sums)
            for (int i = 1; i < 256; i++) {
                // After this step histogram[b] is one past the last slot for digit b, which phase
                // 3 fills downward.
                histogram[i] += histogram[i - 1];
            }
            
            // Phase 3: Distribute elements to temporary array in correct order
            // Process in reverse to maintain stability
            for (int i = size - 1; i >= 0; i--) {
                int bits = Float.floatToRawIntBits(keys[indices[i]]);
                int byteValue = (bits >> pass) & 0xFF;
                tempIndices[--histogram[byteValue]] = indices[i];
            }
            
            // Swap arrays
            int[] temp = indices;
            indices = tempIndices;
            tempIndices = temp;
        }
        
        // Convert sortable integers back to floats
        for (int i = 0; i < size; i++) {
            int bits = Float.floatToIntBits(keys[i]);
            bits ^= ((bits >> 31) - 1) | 0x80000000;
            keys[i] = Float.intBitsToFloat(bits);
        }
    }
    
    /**
     * Apply the sorted order from indices to the geometry list.
     * 
     * @param rects Original geometry list
     * @param size Number of elements to process
     */
    private void applySortedOrder(List<IGeometryData> rects, int size) {
        // Use temporary storage to avoid aliasing when indices point back to rects
        for (int i = 0; i < size; i++) {
            // Writing straight into rects would overwrite elements that later indices still point
            // to, so all elements are gathered first.
            sortedGeometry[i] = rects.get(indices[i]);
        }
        // Copy back to rects in sorted order
        for (int i = 0; i < size; i++) {
            // Uses set only, so the list must support set; its size is not changed.
            rects.set(i, sortedGeometry[i]);
        }
    }

}
