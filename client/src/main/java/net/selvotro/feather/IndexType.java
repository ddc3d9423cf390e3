package net.selvotro.feather;

import lombok.Getter;

/**
 * Index buffer format for vertex index data.
 */
public enum IndexType {
    /**
     * 16-bit unsigned integers (max 65535 vertices).
     */
    UINT16(2),
    
    /**
     * 32-bit unsigned integers (max ~4 billion vertices).
     * <p>
     * Use when mesh may exceed 65535 vertices.
     */
    UINT32(4);

    /**
     * Returns the byte size of a single index.
     *
     * @return byte size (2 for UINT16, 4 for UINT32)
     */
    @Getter
    private final int byteSize;

    /**
     * The byte size sets buffer length; for example, 1000 UINT16 indices take 2000 bytes.
     */
    IndexType(int byteSize)
    {
        this.byteSize = byteSize;
    }
    
    /**
     * Returns the maximum vertex index value for this index type.
     *
     * @return maximum index value (65535 for UINT16, ~4G for UINT32)
     */
    public long getMaxIndex() {
        // The result is a long because 0xFFFFFFFF does not fit in a signed int.
        return switch (this) {
            case UINT16 -> 0xFFFFL;
            case UINT32 -> 0xFFFFFFFFL;
        };
    }
    
    /**
     * Automatically selects the minimal index type needed for the given vertex index.
     * <p>
     * Returns {@link #UINT16} if the index fits in 16 bits, otherwise {@link #UINT32}.
     *
     * @param maxVertexIndex the maximum vertex index that needs to be addressed
     * @return the optimal index type
     * @throws IllegalArgumentException if vertex index is negative or exceeds UINT32 maximum
     */
    public static IndexType forMaxIndex(long maxVertexIndex) {
        if (maxVertexIndex < 0) {
            throw new IllegalArgumentException("maxVertexIndex cannot be negative: " + maxVertexIndex);
        }
        if (maxVertexIndex > 0xFFFFFFFFL) {
            throw new IllegalArgumentException("maxVertexIndex exceeds UINT32 maximum: " + maxVertexIndex);
        }
        // The bound is inclusive: 65535 stays UINT16, while 65536 needs UINT32.
        return maxVertexIndex <= 0xFFFFL ? UINT16 : UINT32;
    }
}
