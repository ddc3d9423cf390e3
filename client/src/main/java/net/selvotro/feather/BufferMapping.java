package net.selvotro.feather;

import java.nio.ByteBuffer;

/**
 * A mapped buffer region for CPU access.
 *
 * <p>Represents a mapped region of a buffer's memory that can be read from or written to by the
 * CPU.
 */
public interface BufferMapping {

  /**
   * Gets the buffer containing this mapping.
   *
   * @return the buffer reference
   */
  GpuBuffer2 getBuffer();

  /**
   * Gets the byte offset of this mapped range within the buffer.
   *
   * @return the mapping offset in bytes
   */
  long getOffset();

  /**
   * Gets the size of this mapped range in bytes.
   *
   * @return the mapping size in bytes
   */
  long getSize();

  /**
   * Gets the byte buffer for accessing mapped memory.
   *
   * @return the mapped byte buffer
   */
  ByteBuffer getByteBuffer();

  /**
   * Checks if this mapping is still valid.
   *
   * @return true if mapping is valid
   */
  boolean isValid();
}
