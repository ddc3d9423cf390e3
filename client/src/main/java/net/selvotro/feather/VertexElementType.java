package net.selvotro.feather;

/**
 * Represents a generic type that could be provided by the backend when defining vertex input elements.
 * 
 */
public enum VertexElementType {

    /**
     * A single 32-bit float value ({@code float}).
     */
    FLOAT(1, 4, false, false, 1),

    /**
     * A vector containing two 32-bit float values ({@code vec2}).
     */
    FLOAT2(2, 8, false, false, 1),

    /**
     * A vector containing three 32-bit float values ({@code vec3}).
     */
    FLOAT3(3, 12, false, false, 1),

    /**
     * A vector containing four 32-bit float values ({@code vec4}).
     */
    FLOAT4(4, 16, false, false, 1),

    /**
     * A single 32-bit signed integer value ({@code int}).
     */
    INT(1, 4, false, true, 1),

    /**
     * A vector containing two 32-bit signed integer values ({@code ivec2}).
     */
    INT2(2, 8, false, true, 1),

    /**
     * A vector containing three 32-bit signed integer values ({@code ivec3}).
     */
    INT3(3, 12, false, true, 1),

    /**
     * A vector containing four 32-bit signed integer values ({@code ivec4}).
     */
    INT4(4, 16, false, true, 1),

    /**
     * A single 32-bit unsigned integer value ({@code uint}).
     */
    UINT(1, 4, false, true, 1),

    /**
     * A vector containing two 32-bit unsigned integer values ({@code uvec2}).
     */
    UINT2(2, 8, false, true, 1),

    /**
     * A vector containing three 32-bit unsigned integer values ({@code uvec3}).
     */
    UINT3(3, 12, false, true, 1),

    /**
     * A vector containing four 32-bit unsigned integer values ({@code uvec4}).
     */
    UINT4(4, 16, false, true, 1),

    /**
     * A single 8-bit signed integer ranged [-128 ... 127].
     */
    BYTE(1, 1, false, true, 1),

    /**
     * A vector containing two 8-bit signed integer values, ranged [-128 ... 127].
     */
    BYTE2(2, 2, false, true, 1),

    /**
     * A vector containing three 8-bit signed integer values, ranged [-128 ... 127].
     */
    BYTE3(3, 3, false, true, 1),

    /**
     * A vector containing four 8-bit signed integer values, ranged [-128 ... 127].
     */
    BYTE4(4, 4, false, true, 1),

    /**
     * A single 8-bit unsigned integer, ranged [0 ... 255].
     */
    UBYTE(1, 1, false, true, 1),

    /**
     * A vector containing two 8-bit unsigned integer values, ranged [0 ... 255].
     */
    UBYTE2(2, 2, false, true, 1),

    /**
     * A vector containing three 8-bit unsigned integer values, ranged [0 ... 255].
     */
    UBYTE3(3, 3, false, true, 1),

    /**
     * A vector containing four 8-bit unsigned integer values, ranged [0 ... 255].
     */
    UBYTE4(4, 4, false, true, 1),

    /**
     * A single normalized 8-bit signed integer.
     */
    BYTE_NORM(1, 1, true, false, 1),

    /**
     * A vector of 2 normalized 8-bit signed integers.
     */
    BYTE2_NORM(2, 2, true, false, 1),

    /**
     * A vector of 3 normalized 8-bit signed integers.
     */
    BYTE3_NORM(3, 3, true, false, 1),

    /**
     * A vector of 4 normalized 8-bit signed integers.
     */
    BYTE4_NORM(4, 4, true, false, 1),

    /**
     * A single normalized 8-bit unsigned integer.
     */
    UBYTE_NORM(1, 1, true, false, 1),

    /**
     * A vector of 2 normalized 8-bit unsigned integers.
     */
    UBYTE2_NORM(2, 2, true, false, 1),

    /**
     * A vector of 3 normalized 8-bit unsigned integers.
     */
    UBYTE3_NORM(3, 3, true, false, 1),

    /**
     * A vector of 4 normalized 8-bit unsigned integers.
     */
    UBYTE4_NORM(4, 4, true, false, 1),

    /**
     * A single 16-bit signed integer ranged [-32768 ... 32767].
     */
    SHORT(1, 2, false, true, 1),

    /**
     * A vector containing two 16-bit signed integer values, ranged [-32768 ... 32767].
     */
    SHORT2(2, 4, false, true, 1),

    /**
     * A vector containing three 16-bit signed integer values, ranged [-32768 ... 32767].
     */
    SHORT3(3, 6, false, true, 1),

    /**
     * A vector containing four 16-bit signed integer values, ranged [-32768 ... 32767].
     */
    SHORT4(4, 8, false, true, 1),

    /**
     * A single 16-bit unsigned integer, ranged [0 .. 65535].
     */
    USHORT(1, 2, false, true, 1),

    /**
     * A vector containing two 16-bit unsigned integer values, ranged [0 .. 65535].
     */
    USHORT2(2, 4, false, true, 1),

    /**
     * A vector containing three 16-bit unsigned integer values, ranged [0 .. 65535].
     */
    USHORT3(3, 6, false, true, 1),

    /**
     * A vector containing four 16-bit unsigned integer values, ranged [0 .. 65535].
     */
    USHORT4(4, 8, false, true, 1),

    /**
     * A single normalized 16-bit signed integer.
     */
    SHORT_NORM(1, 2, true, false, 1),

    /**
     * A vector of 2 normalized 16-bit signed integers.
     */
    SHORT2_NORM(2, 4, true, false, 1),

    /**
     * A vector of 3 normalized 16-bit signed integers.
     */
    SHORT3_NORM(3, 6, true, false, 1),

    /**
     * A vector of 4 normalized 16-bit signed integers.
     */
    SHORT4_NORM(4, 8, true, false, 1),

    /**
     * A single normalized 16-bit unsigned integer.
     */
    USHORT_NORM(1, 2, true, false, 1),

    /**
     * A vector of 2 normalized 16-bit unsigned integers.
     */
    USHORT2_NORM(2, 4, true, false, 1),

    /**
     * A vector of 3 normalized 16-bit unsigned integers.
     */
    USHORT3_NORM(3, 6, true, false, 1),

    /**
     * A vector of 4 normalized 16-bit unsigned integers.
     */
    USHORT4_NORM(4, 8, true, false, 1),

    /**
     * A single 16-bit floating point value. Must be sent as {@code float} attribute (will be converted to a 32-bit
     * float)
     */
    HALF(1, 2, false, false, 1),

    /**
     * A vector containing two 16-bit floating point values. Must be sent as {@code vec2} attribute (will be converted
     * to a 32-bit floats)
     */
    HALF2(2, 4, false, false, 1),

    /**
     * A vector containing three 16-bit floating point values. Must be sent as {@code vec3} attribute (will be converted
     * to a 32-bit floats)
     */
    HALF3(3, 6, false, false, 1),

    /**
     * A vector containing four 16-bit floating point values. Must be sent as {@code vec4} attribute (will be converted
     * to a 32-bit floats)
     */
    HALF4(4, 8, false, false, 1),

    /**
     * A 4-component INT_2_10_10_10_REV packed value in a single 32-bit integer. The first three elements (XYZ) are
     * 10-bit integers and the last element (W) is a 2-bit integer. Must be sent as {@code vec4} attribute.
     */
    INT_2_10_10_10_REV(4, 4, false, false, 1),

    /**
     * A normalized 4-component INT_2_10_10_10_REV packed value in a single 32-bit integer. The first three elements
     * (XYZ) are 10-bit integers and the last element (W) is a 2-bit integer. All elements are then normalized before
     * sent to vertex shader
     */
    INT_2_10_10_10_REV_NORM(4, 4, true, false, 1),

    /**
     * A 2x2 matrix of 32-bit float values ({@code mat2}). Occupies 2 attribute slots.
     */
    MAT2(2, 16, false, false, 2),

    /**
     * A 3x3 matrix of 32-bit float values ({@code mat3}). Occupies 3 attribute slots.
     */
    MAT3(3, 36, false, false, 3),

    /**
     * A 4x4 matrix of 32-bit float values ({@code mat4}). Occupies 4 attribute slots.
     */
    MAT4(4, 64, false, false, 4),

    /**
     * A matrix of 32-bit float values ({@code mat3x4}) with 3 columns of 4 components. Occupies 3 attribute slots.
     */
    MAT3X4(4, 48, false, false, 3),

    /**
     * A matrix of 32-bit float values ({@code mat4x3}) with 4 columns of 3 components. Occupies 4 attribute slots.
     */
    MAT4X3(3, 48, false, false, 4);

    /**
     * For matrix types this holds the rows of one column, e.g. MAT3X4 stores 4 and MAT4X3 stores
     * 3.
     */
    private final int componentCount;
    /**
     * Total bytes of the whole element. For scalars and vectors it is components times bytes per
     * component, e.g. SHORT3 is 3 × 2 = 6. For matrices it is columns × rows × 4, e.g. MAT4X3 is 4
     * × 3 × 4 = 48.
     */
    private final int byteSize;
    private final boolean normalized;
    /**
     * True only for the unnormalized integer kinds. Normalized, half-float and packed 2_10_10_10
     * types report false even though they are stored as integers or halves.
     */
    private final boolean integer;
    /**
     * 1 for scalars, vectors and packed types; for matrices it equals the column count.
     */
    private final int attributeSlotCount;

    /**
     * Arguments in order are component count, total byte size, normalized flag, integer flag and
     * attribute slot count.
     */
    VertexElementType(int countValue, int bytesValue, boolean nValue, boolean iValue, int attrValue) {
        this.componentCount = countValue;
        this.byteSize = bytesValue;
        this.normalized = nValue;
        this.integer = iValue;
        this.attributeSlotCount = attrValue;
    }

    public int getComponentCount() {
        return componentCount;
    }

    public int getByteSize() {
        return byteSize;
    }

    public boolean isNormalized() {
        return normalized;
    }

    public boolean isInteger() {
        return integer;
    }

    /**
     * Returns the number of consecutive vertex attribute slots this element occupies. Scalars,
     * vectors, and packed integers occupy 1 slot; matrix types occupy one slot per column.
     */
    public int getAttributeSlotCount() {
        return attributeSlotCount;
    }

    /**
     * Returns the number of components per attribute slot. For non-matrix types this equals
     * {@link #componentCount}. For matrices it is the number of rows (e.g. {@code mat4x3} returns 3).
     */
    public int getComponentsPerSlot() {
        // Single-slot types use their full component count; only matrices reach the switch below.
        if (attributeSlotCount == 1) {
            return componentCount;
        }
        // Rows per column. A new matrix constant needs a case here, or it falls back to
        // componentCount.
        return switch (this) {
            case MAT2 -> 2;
            case MAT3 -> 3;
            case MAT4 -> 4;
            case MAT3X4 -> 4;
            case MAT4X3 -> 3;
            default -> componentCount;
        };
    }

    /**
     * Returns the byte width of a single attribute slot. For matrix types this is one column.
     */
    public int getBytesPerSlot() {
        // A non-matrix element occupies a single slot, so the whole element fits in it.
        if (attributeSlotCount == 1) {
            return byteSize;
        }
        // Integer division of the whole matrix by its columns, e.g. MAT4 gives 64 / 4 = 16 and
        // MAT4X3 gives 48 / 4 = 12. The division is exact for every matrix defined here.
        return byteSize / attributeSlotCount;
    }

    /** Returns true if this element occupies multiple attribute slots (i.e. it is a matrix). */
    public boolean isMatrix() {
        // Packed and vector types report false, since only matrices span more than one slot.
        return attributeSlotCount > 1;
    }
}
