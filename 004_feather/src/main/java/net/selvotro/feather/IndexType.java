package net.selvotro.feather;

/**
 * Index element type for indexed rendering.
 *
 * <p>Defines the size of each index value in the index buffer.
 *
 * <ul>
 *   <li>{@link #UINT8} - For meshes with up to 256 vertices
 *   <li>{@link #UINT16} - For meshes with up to 65,536 vertices
 *   <li>{@link #UINT32} - For meshes requiring more than 65,536 vertices
 * </ul>
 */
public enum IndexType {

  /** 8-bit unsigned index. Supports up to 256 vertices. */
  UINT8(1),

  /** 16-bit unsigned index. Supports up to 65,536 vertices. */
  UINT16(2),

  /** 32-bit unsigned index. Supports up to 4 billion vertices. */
  UINT32(4);

  /**
   * This is the number of bytes per index value, 1, 2 or 4. A buffer of n indices takes n *
   * byteSize bytes, e.g. 600 UINT16 indices take 1,200 bytes.
   */
  private final int byteSize;

  IndexType(int byteSize) {
    this.byteSize = byteSize;
  }

  /**
   * Gets the size in bytes of this index type.
   *
   * @return bytes per index
   */
  public int getByteSize() {
    return byteSize;
  }

  /**
   * Returns the maximum vertex index value that can be stored in this type.
   *
   * @return maximum index value as a long
   */
  public long getMaxIndex() {
    // The maximum equals 2^(8 * byteSize) - 1. It is returned as a long because the UINT32 maximum
    // would be negative as an int.
    return switch (this) {
      case UINT8 -> 0xFFL;
      case UINT16 -> 0xFFFFL;
      case UINT32 -> 0xFFFFFFFFL;
    };
  }

  /**
   * Selects the smallest index type that can represent the given maximum vertex index.
   *
   * <ul>
   *   <li>maxVertexIndex &le; 255: returns {@link #UINT8}
   *   <li>maxVertexIndex &le; 65,535: returns {@link #UINT16}
   *   <li>maxVertexIndex &le; 4,294,967,295: returns {@link #UINT32}
   * </ul>
   *
   * @param maxVertexIndex the maximum vertex index that will be referenced
   * @return the optimal IndexType for the given range
   * @throws IllegalArgumentException if maxVertexIndex is negative or exceeds UINT32 maximum
   */
  public static IndexType forMaxIndex(long maxVertexIndex) {
    // The range checks run first, so the selection below only ever sees values from 0 to
    // 0xFFFFFFFF.
    if (maxVertexIndex < 0) {
      throw new IllegalArgumentException("maxVertexIndex cannot be negative: " + maxVertexIndex);
    }
    if (maxVertexIndex > 0xFFFFFFFFL) {
      throw new IllegalArgumentException(
          "maxVertexIndex exceeds UINT32 maximum: " + maxVertexIndex);
    }

    // The bounds are inclusive and apply to the highest index, not the vertex count. A mesh of 256
    // vertices has index 255 and gets UINT8, while 256 gets UINT16.
    if (maxVertexIndex <= 0xFF) {
      return UINT8;
    } else if (maxVertexIndex <= 0xFFFF) {
      return UINT16;
    } else {
      return UINT32;
    }
  }
}
