/*
 * Wraps an OpenGL buffer id as an RhiBuffer and tracks whether it is currently mapped. Mapping,
 * flushing and unmapping each check state first, then delegate to the buffer backend from
 * GlCompatBridge, passing a RenderStateListener; the plain overrides use
 * NestedStateManager.instance as that listener. The mappedBuffer field is the only map state: a
 * successful map sets it, flush and unmap require it, and unmap or close clear it. Validity comes
 * from the LeakHandle, which close releases.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * OpenGL implementation of {@link RhiBuffer}.
 */
public final class GlRhiBuffer extends RhiBuffer {

  private static final NamedPreconditions LOGGER = Assertions.assertThat("GlRhiBuffer");

  private final int glId;
  private final LeakHandle handle;
  private final BufferTarget bufferHandle;
  private final boolean immutable;
  /**
   * Non-null only between a successful map and the next unmap or close; isMapped reads it.
   */
  private ByteBuffer mappedBuffer;

  GlRhiBuffer(String name, RhiBufferDesc desc, int glId, LeakHandle handle, boolean immutable, BufferTarget bufferHandle) {
    super(name, desc);
    this.glId = glId;
    this.handle = handle;
    this.bufferHandle = bufferHandle;
    this.immutable = immutable;
    this.mappedBuffer = null;
  }

  /**
   * Get the OpenGL buffer ID.
   *
   * @return The GL buffer ID
   */
  public int getId() {
    // Backend calls that obtain the id through getId therefore fail once the handle has been
    // released.
    if (handle.isReleased()) {
      throw new IllegalStateException("Trying to access a destroyed buffer: " + this);
    }
    return glId;
  }

  /**
   * Get the buffer target type.
   *
   * @return The buffer target
   */
  public BufferTarget getBufferHandle() {
    return bufferHandle;
  }

  /**
   * Check if this buffer uses immutable storage.
   *
   * @return true if immutable, false otherwise
   */
  public boolean isImmutable2() {
    return immutable;
  }

  @Override
  public boolean isValid() {
    return handle.isValid();
  }

  @Nullable
  @Override
  public ByteBuffer map(EnumSet<BufferAccessFlag> accessFlags) {
    return mapRangeWith(NestedStateManager.instance, 0, getSize(), accessFlags);
  }

  @Nullable
  public ByteBuffer mapWith(@NotNull RenderStateListener listener, EnumSet<BufferAccessFlag> accessFlags) {
    return mapRangeWith(listener, 0, getSize(), accessFlags);
  }

  @Nullable
  @Override
  public ByteBuffer mapRange(long offset, long size, EnumSet<BufferAccessFlag> accessFlags) {
    return mapRangeWith(NestedStateManager.instance, offset, size, accessFlags);
  }

  @Nullable
  public ByteBuffer mapRangeWith(@NotNull RenderStateListener listener, long offset, long size, EnumSet<BufferAccessFlag> accessFlags) {
    if (!isValid()) {
      LOGGER.throwIllegalState("Cannot map disposed buffer");
      return null;
    }
    // Only one mapping may exist at a time, so a second map before unmap is rejected.
    if (mappedBuffer != null) {
      LOGGER.throwIllegalState("Buffer is already mapped");
      return null;
    }
    if (accessFlags == null || accessFlags.isEmpty()) {
      LOGGER.throwIllegalArgument("access flags cannot be null or empty");
      return null;
    }
    if (offset < 0) {
      LOGGER.throwIllegalArgumentWithValue("offset must be non-negative: {}", offset);
      return null;
    }
    if (size <= 0) {
      LOGGER.throwIllegalArgumentWithValue("size must be positive: {}", size);
      return null;
    }
    // Written as size > getSize() - offset so that offset + size is never computed and cannot
    // overflow. Example: bufferSize 100, offset 60, size 50 gives 50 > 40 and is rejected, while
    // offset 60, size 40 passes.
    if (offset > getSize() || size > getSize() - offset) {
      LOGGER.throwIllegalArgumentFormatted("Map range exceeds buffer size: offset={}, size={}, bufferSize={}",
              offset, size, getSize());
      return null;
    }

    int glFlags = GlBufferMapFlags.toGlMapFlags(accessFlags);
    mappedBuffer = GlCompatBridge.getInstance().getBufferBackend().mapBufferRange(listener, bufferHandle, getId(), offset, size, glFlags);
    // A null result leaves mappedBuffer null, so the buffer still counts as unmapped and the
    // caller receives null after only a warning.
    if (mappedBuffer == null) {
      DevLog.devConsoleLog.logFormattedWarn("GlRhiBuffer",
              "glMapBufferRange returned null for buffer '{}': offset={}, size={}, flags=0x{}",
              name, offset, size, Integer.toHexString(glFlags));
    }
    return mappedBuffer;
  }

  @Override
  public void flush(long offset, long size) {
    flushRangeWith(NestedStateManager.instance, offset, size);
  }

  public void flushRangeWith(@NotNull RenderStateListener listener, long offset, long size) {
    if (!isValid()) {
      LOGGER.throwIllegalState("Cannot flush disposed buffer");
      return;
    }
    // Flushing is allowed only while mapped; offset and size are passed through to the backend
    // unchecked here.
    if (mappedBuffer == null) {
      LOGGER.throwIllegalState("Buffer is not mapped");
      return;
    }

    GlCompatBridge.getInstance().getBufferBackend().flushBufferRange(listener, bufferHandle, getId(), offset, size);
  }

  @Override
  public void unmap() {
    unmapWith(NestedStateManager.instance);
  }

  public void unmapWith(@NotNull RenderStateListener listener) {
    if (listener == null) {
      LOGGER.throwIllegalArgument("stateManager cannot be null");
      return;
    }
    if (!isValid()) {
      LOGGER.throwIllegalState("Cannot unmap disposed buffer");
      return;
    }
    if (mappedBuffer == null) {
      LOGGER.throwIllegalState("Buffer is not mapped");
      return;
    }

    GlCompatBridge.getInstance().getBufferBackend().unmapBuffer(listener, bufferHandle, getId());
    // Cleared only after the backend call, so if that call throws the buffer still reports mapped.
    mappedBuffer = null;
  }

  @Override
  public boolean isMapped() {
    return mappedBuffer != null;
  }

  @Override
  public void close() {
    // When isValid() is false, close does nothing.
    if (!isValid()) {
      return;
    }

    if (mappedBuffer != null) {
      // An unmap failure is only logged so that the handle is still released below, and finally
      // clears the mapped state either way.
      try {
        GlCompatBridge.getInstance().getBufferBackend().unmapBuffer(NestedStateManager.instance, bufferHandle, glId);
      } catch (Exception e) {
        DevLog.devConsoleLog.logFormattedWarn("GlRhiBuffer",
                "Failed to unmap buffer '{}' during close: {}", name, e.getMessage());
      } finally {
        mappedBuffer = null;
      }
    }

    handle.release();
  }

  @Override
  public String toString() {
    // The GL id is shown only while the handle is valid.
    return "GlRhiBuffer{" +
            "name='" + name + '\'' +
            ", id=" + (isValid() ? glId : "invalid") +
            ", size=" + getSize() +
            ", usage=" + getUsage() +
            ", immutable=" + immutable +
            ", valid=" + isValid() +
            '}';
  }
}
