package net.selvotro.feather;

import java.util.EnumSet;

import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL44;

/**
 * Translates {@link BufferAccessFlag} sets to OpenGL {@code glMapBufferRange} flag bits.
 * <p>
 * Used by {@link GlRhiBuffer} for mapping operations.
 *
 * @see BufferAccessFlag
 */
public final class GlBufferMapFlags {

  private GlBufferMapFlags() {
  }

  /**
   * Convert a single {@link BufferAccessFlag} to its OpenGL map bit.
   *
   * @param flag the access flag to convert
   * @return the corresponding GL_MAP_*_BIT constant
   * @throws MatchException if the flag is unknown
   */
  public static int toGlMapFlag(BufferAccessFlag flag) {
    // This is an exhaustive enum switch without a default, so a new BufferAccessFlag needs a case
    // here. PERSISTENT and COHERENT take GL44 constants.
    return switch (flag) {
      case READ -> GL30.GL_MAP_READ_BIT;
      case WRITE -> GL30.GL_MAP_WRITE_BIT;
      case INVALIDATE_BUFFER -> GL30.GL_MAP_INVALIDATE_BUFFER_BIT;
      case INVALIDATE_RANGE -> GL30.GL_MAP_INVALIDATE_RANGE_BIT;
      case FLUSH_EXPLICIT -> GL30.GL_MAP_FLUSH_EXPLICIT_BIT;
      case UNSYNCHRONIZED -> GL30.GL_MAP_UNSYNCHRONIZED_BIT;
      case PERSISTENT -> GL44.GL_MAP_PERSISTENT_BIT;
      case COHERENT -> GL44.GL_MAP_COHERENT_BIT;
    };
  }

  /**
   * Convert a set of {@link BufferAccessFlag} values to the combined OpenGL map-flags bitmask
   * suitable for {@code glMapBufferRange}.
   *
   * @param flags the access flags
   * @return the combined GL_MAP_*_BIT bitmask
   */
  public static int toGlMapFlags(EnumSet<BufferAccessFlag> flags) {
    // An empty set yields 0. An EnumSet holds each flag once, so the OR never repeats a bit;
    // {READ, WRITE} gives GL_MAP_READ_BIT | GL_MAP_WRITE_BIT.
    int result = 0;

    for (BufferAccessFlag flag : flags) {
      result |= toGlMapFlag(flag);
    }

    return result;
  }
}
