package net.selvotro.feather;

import java.util.EnumSet;

/**
 * Buffer access flags.
 *
 * <p>Defines access semantics for mapping or accessing buffer ranges. Can be combined for various
 * access patterns.
 */
public enum BufferAccessFlag {

  /** Allow reading from the mapping. */
  READ,

  /** Allow writing to the mapping. */
  WRITE,

  /** Hint that the entire buffer content can be discarded. */
  INVALIDATE_BUFFER,

  /** Hint that the mapped range content can be discarded. */
  INVALIDATE_RANGE,

  /** Use explicit flushing of mapped ranges. */
  FLUSH_EXPLICIT,

  /** Do not wait for pending GPU operations on the range. */
  UNSYNCHRONIZED,

  /** Keep the mapping valid while the buffer is in use. */
  PERSISTENT,

  /** Writes are visible to the GPU without explicit flush calls. */
  COHERENT;

  /**
   * Gets common read access flags.
   *
   * @return flag set for read-only access
   */
  public static EnumSet<BufferAccessFlag> readOnly() {
    // EnumSet.of returns a new mutable set on every call, so a caller may add flags without
    // affecting other callers.
    return EnumSet.of(READ);
  }

  /**
   * Gets common write-only flags with invalidation.
   *
   * @return flag set for write with invalidation
   */
  public static EnumSet<BufferAccessFlag> writeInvalidate() {
    // The whole buffer's previous contents may be dropped, so the writer must fill every byte it
    // later relies on.
    return EnumSet.of(WRITE, INVALIDATE_BUFFER);
  }

  /**
   * Gets write access flags without synchronization.
   *
   * @return flag set for unsynchronized write
   */
  public static EnumSet<BufferAccessFlag> writeUnsynchronized() {
    // Pending GPU work is not waited for, so the caller must keep the GPU from still reading the
    // range being written.
    return EnumSet.of(WRITE, UNSYNCHRONIZED);
  }

  /**
   * Gets persistent mapping flags for streaming.
   *
   * @return flag set for persistent write mapping
   */
  public static EnumSet<BufferAccessFlag> persistentWrite() {
    // COHERENT is paired with PERSISTENT and FLUSH_EXPLICIT is left out, so writes need no flush
    // calls while the mapping stays valid.
    return EnumSet.of(WRITE, PERSISTENT, COHERENT);
  }
}
