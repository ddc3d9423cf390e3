package net.selvotro.feather;

/**
 * Enumeration of vertex element types in Feather.
 *
 * <p>This enum uses renderer-agnostic terminology (FLOAT, INT, etc.) while mapping
 * directly to appropriate GPU types.</p>
 *
 * <h3>Component Count vs Byte Size</h3>
 * <p>Each type specifies:
 * <ul>
 *   <li><b>Component count:</b> How many scalar values (e.g., FLOAT3 = 3 components)</li>
 *   <li><b>Byte size:</b> Total bytes for this element (e.g., FLOAT3 = 12 bytes)</li>
 * </ul>
 * </p>
 *
 * <h3>Matrix Types</h3>
 * <p>Matrix types (MAT2, MAT3, MAT4, MAT3X4, MAT4X3) occupy one attribute slot per column.
 * MAT3X4 has 4 components per column (vec4) which means the matrix has 12 total elements
 * and uses 3 attribute slots.</p>
 */
public enum VertexElementType {

    // =========================================================================
    // Float Types (Standard 32-bit)
    // =========================================================================

    /**
     * Single 32-bit floating-point value.
     */
    FLOAT(1, 4, false, false, 1),

    /**
     * Two 32-bit floating-point values (vec2).
     */
    FLOAT2(2, 8, false, false, 1),

    /**
     * Three 32-bit floating-point values (vec3).
     */
    FLOAT3(3, 12, false, false, 1),

    /**
     * Four 32-bit floating-point values (vec4).
     */
    FLOAT4(4, 16, false, false, 1),

    // =========================================================================
    // Signed Integer Types (32-bit)
    // =========================================================================

    /**
     * Single signed 32-bit integer.
     */
    INT(1, 4, false, true, 1),

    /**
     * Two signed 32-bit integers (ivec2).
     */
    INT2(2, 8, false, true, 1),

    /**
     * Three signed 32-bit integers (ivec3).
     */
    INT3(3, 12, false, true, 1),

    /**
     * Four signed 32-bit integers (ivec4).
     */
    INT4(4, 16, false, true, 1),

    // =========================================================================
    // Unsigned Integer Types (32-bit)
    // =========================================================================

    /**
     * Single unsigned 32-bit integer.
     */
    UINT(1, 4, false, true, 1),

    /**
     * Two unsigned 32-bit integers (uvec2).
     */
    UINT2(2, 8, false, true, 1),

    /**
     * Three unsigned 32-bit integers (uvec3).
     */
    UINT3(3, 12, false, true, 1),

    /**
     * Four unsigned 32-bit integers (uvec4).
     */
    UINT4(4, 16, false, true, 1),

    // =========================================================================
    // Signed Byte Types (8-bit)
    // =========================================================================

    /**
     * Single signed 8-bit integer.
     */
    BYTE(1, 1, false, true, 1),

    /**
     * Two signed 8-bit integers.
     */
    BYTE2(2, 2, false, true, 1),

    /**
     * Three signed 8-bit integers.
     */
    BYTE3(3, 3, false, true, 1),

    /**
     * Four signed 8-bit integers.
     */
    BYTE4(4, 4, false, true, 1),

    // =========================================================================
    // Unsigned Byte Types (8-bit)
    // =========================================================================

    /**
     * Single unsigned 8-bit integer.
     */
    UBYTE(1, 1, false, true, 1),

    /**
     * Two unsigned 8-bit integers.
     */
    UBYTE2(2, 2, false, true, 1),

    /**
     * Three unsigned 8-bit integers.
     */
    UBYTE3(3, 3, false, true, 1),

    /**
     * Four unsigned 8-bit integers.
     */
    UBYTE4(4, 4, false, true, 1),

    // =========================================================================
    // Normalized Byte Types (8-bit -> float conversion)
    // =========================================================================

    /**
     * Single normalized signed 8-bit integer (-128 to 127 -> -1.0 to 1.0).
     */
    BYTE_NORM(1, 1, true, false, 1),

    /**
     * Two normalized signed 8-bit integers.
     */
    BYTE2_NORM(2, 2, true, false, 1),

    /**
     * Three normalized signed 8-bit integers.
     */
    BYTE3_NORM(3, 3, true, false, 1),

    /**
     * Four normalized signed 8-bit integers.
     */
    BYTE4_NORM(4, 4, true, false, 1),

    /**
     * Single normalized unsigned 8-bit integer (0 to 255 -> 0.0 to 1.0).
     */
    UBYTE_NORM(1, 1, true, false, 1),

    /**
     * Two normalized unsigned 8-bit integers.
     */
    UBYTE2_NORM(2, 2, true, false, 1),

    /**
     * Three normalized unsigned 8-bit integers.
     */
    UBYTE3_NORM(3, 3, true, false, 1),

    /**
     * Four normalized unsigned 8-bit integers.
     */
    UBYTE4_NORM(4, 4, true, false, 1),

    // =========================================================================
    // Signed Short Types (16-bit)
    // =========================================================================

    /**
     * Single signed 16-bit integer.
     */
    SHORT(1, 2, false, true, 1),

    /**
     * Two signed 16-bit integers.
     */
    SHORT2(2, 4, false, true, 1),

    /**
     * Three signed 16-bit integers.
     */
    SHORT3(3, 6, false, true, 1),

    /**
     * Four signed 16-bit integers.
     */
    SHORT4(4, 8, false, true, 1),

    // =========================================================================
    // Unsigned Short Types (16-bit)
    // =========================================================================

    /**
     * Single unsigned 16-bit integer.
     */
    USHORT(1, 2, false, true, 1),

    /**
     * Two unsigned 16-bit integers.
     */
    USHORT2(2, 4, false, true, 1),

    /**
     * Three unsigned 16-bit integers.
     */
    USHORT3(3, 6, false, true, 1),

    /**
     * Four unsigned 16-bit integers.
     */
    USHORT4(4, 8, false, true, 1),

    // =========================================================================
    // Normalized Short Types (16-bit -> float conversion)
    // =========================================================================

    /**
     * Single normalized signed 16-bit integer.
     */
    SHORT_NORM(1, 2, true, false, 1),

    /**
     * Two normalized signed 16-bit integers.
     */
    SHORT2_NORM(2, 4, true, false, 1),

    /**
     * Three normalized signed 16-bit integers.
     */
    SHORT3_NORM(3, 6, true, false, 1),

    /**
     * Four normalized signed 16-bit integers.
     */
    SHORT4_NORM(4, 8, true, false, 1),

    /**
     * Single normalized unsigned 16-bit integer.
     */
    USHORT_NORM(1, 2, true, false, 1),

    /**
     * Two normalized unsigned 16-bit integers.
     */
    USHORT2_NORM(2, 4, true, false, 1),

    /**
     * Three normalized unsigned 16-bit integers.
     */
    USHORT3_NORM(3, 6, true, false, 1),

    /**
     * Four normalized unsigned 16-bit integers.
     */
    USHORT4_NORM(4, 8, true, false, 1),

    // =========================================================================
    // Half Float Types (16-bit floats)
    // =========================================================================

    /**
     * Single 16-bit floating-point value (half precision).
     */
    HALF(1, 2, false, false, 1),

    /**
     * Two 16-bit floating-point values.
     */
    HALF2(2, 4, false, false, 1),

    /**
     * Three 16-bit floating-point values.
     */
    HALF3(3, 6, false, false, 1),

    /**
     * Four 16-bit floating-point values.
     */
    HALF4(4, 8, false, false, 1),

    // =========================================================================
    // Packed Types
    // =========================================================================

    /**
     * Packed 2_10_10_10 REV format (4 values in 4 bytes).
     */
    INT_2_10_10_10_REV(4, 4, false, false, 1),

    /**
     * Normalized packed 2_10_10_10 REV format.
     */
    INT_2_10_10_10_REV_NORM(4, 4, true, false, 1),

    // =========================================================================
    // Matrix Types (Uses multiple attribute indices)
    // =========================================================================

    /**
     * 2x2 matrix of floats.
     * <p>Occupies 2 consecutive attribute indices.</p>
     */
    MAT2(2, 16, false, false, 2),

    /**
     * 3x3 matrix of floats.
     * <p>Occupies 3 consecutive attribute indices.</p>
     */
    MAT3(3, 36, false, false, 3),

    /**
     * 4x4 matrix of floats.
     * <p>Occupies 4 consecutive attribute indices.</p>
     */
    MAT4(4, 64, false, false, 4),

    /**
     * 3x4 matrix of floats (3 columns, 4 rows).
     * <p>Occupies 3 consecutive attribute indices.</p>
     */
    MAT3X4(4, 48, false, false, 3),

    /**
     * 4x3 matrix of floats (4 columns, 3 rows).
     * <p>Occupies 4 consecutive attribute indices.</p>
     */
    MAT4X3(3, 48, false, false, 4);

    /**
     * For matrices this is the count per column, not the total: MAT3X4 has 4 here, and 4 × 3 slots
     * gives its 12 scalars.
     */
    private final int componentCount;
    /**
     * Total bytes across all slots. For matrices it is columns × rows × 4 bytes: MAT3 = 3 × 3 × 4
     * = 36, MAT3X4 = 3 × 4 × 4 = 48, MAT4 = 4 × 4 × 4 = 64.
     */
    private final int byteSize;
    /**
     * No constant sets both normalized and integer. Normalized data is read as floats scaled into
     * 0..1 or -1..1, integer data stays integer, and both false means plain float data such as
     * FLOAT*, HALF*, the matrices and the non-normalized packed type.
     */
    private final boolean normalized;
    private final boolean integer;
    /**
     * 1 for every non-matrix type; matrices take one slot per column, from 2 to 4.
     */
    private final int attributeSlotCount;

    /**
     * Values are stored as given and never checked, so a new multi-slot constant must keep
     * byteSize divisible by attributeSlotCount for getBytesPerSlot to be exact.
     */
    VertexElementType(int componentCount, int byteSize, boolean normalized, boolean integer, int attributeSlotCount) {
        this.componentCount = componentCount;
        this.byteSize = byteSize;
        this.normalized = normalized;
        this.integer = integer;
        this.attributeSlotCount = attributeSlotCount;
    }

    /**
     * Gets the number of scalar components in this type.
     *
     * <p>For vectors: 2, 3, or 4.<br>
     * For scalars: 1.<br>
     * For matrices: the per-slot component count (e.g., MAT4 = 4).</p>
     *
     * @return the component count per slot
     */
    public int getComponentCount() {
        // For matrices this is the per-column count, so componentCount × attributeSlotCount gives
        // the total scalar count.
        return componentCount;
    }

    /**
     * Gets the total byte size of this element.
     *
     * <p>For matrices, this is the total size including all slots.</p>
     *
     * @return the byte size
     */
    public int getByteSize() {
        return byteSize;
    }

    /**
     * Checks if this type is normalized.
     *
     * <p>Normalized types convert integer values to 0.0-1.0 range (unsigned)
     * or -1.0-1.0 range (signed).</p>
     *
     * @return true if normalized
     */
    public boolean isNormalized() {
        return normalized;
    }

    /**
     * Checks if this is an integer type.
     *
     * <p>Integer types are used as integers in shaders, not converted to floats.</p>
     *
     * @return true if integer
     */
    public boolean isInteger() {
        return integer;
    }

    /**
     * Gets the number of consecutive attribute slots this element occupies.
     *
     * <p>Matrix types like MAT4 occupy 4 slots (one column per slot).
     * Regular types occupy 1 slot.</p>
     *
     * @return the number of attribute slots (1-4)
     */
    public int getAttributeSlotCount() {
        return attributeSlotCount;
    }

    /**
     * Gets the number of components per attribute slot.
     *
     * <p>For regular types, this equals componentCount.
     * For matrices, this is the column size (e.g., MAT4 = 4 components per slot).</p>
     *
     * @return the components per slot
     */
    public int getComponentsPerSlot() {
        // Single-slot types keep all their components in their one slot.
        if (attributeSlotCount == 1) {
            return componentCount;
        }
        // For matrices, componentCount is components per slot
        return switch (this) {
            case MAT2 -> 2;
            case MAT3 -> 3;
            case MAT4 -> 4;
            case MAT3X4 -> 4;  // Each column is vec4
            case MAT4X3 -> 3;  // Each column is vec3
            default -> componentCount;
        };
    }

    /**
     * Gets the byte size per attribute slot.
     *
     * @return the bytes per slot
     */
    public int getBytesPerSlot() {
        if (attributeSlotCount == 1) {
            return byteSize;
        }
        // Integer division of the total size by the column count: MAT4 64 / 4 = 16, MAT3X4 48 / 3
        // = 16, MAT4X3 48 / 4 = 12, MAT3 36 / 3 = 12.
        return byteSize / attributeSlotCount;
    }

    /**
     * Checks if this is a matrix type (multi-slot).
     *
     * @return true if this type occupies multiple attribute slots
     */
    public boolean isMatrix() {
        // Matrix status comes from the slot count alone, so any type given more than one slot
        // counts as a matrix.
        return attributeSlotCount > 1;
    }
}
