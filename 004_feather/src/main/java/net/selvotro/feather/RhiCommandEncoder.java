package net.selvotro.feather;

/**
 * Encoder for recording GPU commands during frame rendering.
 * <p>
 * Transfer methods return {@link RhiTransferFuture} handles for the recorded work.
 * Upload methods accept caller-owned {@link java.nio.ByteBuffer} instances.
 */
public interface RhiCommandEncoder {

  /**
   * Record: Upload CPU data to a buffer.
   *
   * @param buffer Target buffer
   * @param offset Byte offset in destination buffer
   * @param data   Source CPU data
   */
  RhiTransferFuture writeBuffer(RhiBuffer buffer, long offset, java.nio.ByteBuffer data);

  /**
   * Record: Copy data between GPU buffers.
   *
   * @param src       Source buffer
   * @param srcOffset Byte offset in source
   * @param dst       Destination buffer
   * @param dstOffset Byte offset in destination
   * @param size      Number of bytes to copy
   */
  RhiTransferFuture copyBuffer(RhiBuffer src, long srcOffset, RhiBuffer dst, long dstOffset, long size);

  /**
   * Record: Upload CPU data to a texture using a descriptor.
   *
   * <p>The descriptor specifies the region affected and the component layout
   * of the source data.
   *
   * @param texture Target texture
   * @param desc    Upload descriptor specifying region and format
   * @param data    Source CPU data
   */
  RhiTransferFuture writeTexture(Texture texture, RhiTextureUploadDesc desc, java.nio.ByteBuffer data);

  /**
   * Record: Upload CPU data to a texture mip level.
   *
   * @param texture   Target texture
   * @param mipLevel  Mip level to upload to
   * @param layout    Component layout of CPU data
   * @param dataType  Component data type of CPU data
   * @param data      Source CPU data
   */
  RhiTransferFuture writeTextureRegion(Texture texture, int mipLevel, PixelFormat layout,
                                       ComponentType dataType, java.nio.ByteBuffer data);

  /**
   * Record: Copy between GPU textures.
   *
   * @param src          Source texture
   * @param srcMipLevel  Source mip level
   * @param srcX         Source X offset
   * @param srcY         Source Y offset
   * @param srcZ         Source Z offset (slice/face index)
   * @param dst          Destination texture
   * @param dstMipLevel  Destination mip level
   * @param dstX         Destination X offset
   * @param dstY         Destination Y offset
   * @param dstZ         Destination Z offset (slice/face index)
   * @param width        Width of copy region in texels
   * @param height       Height of copy region in texels
   * @param depthOrLayers Depth (3D) or layers (2D array) or 1 (2D)
   */
  RhiTransferFuture copyTextureRegion(
          Texture src, int srcMipLevel, int srcX, int srcY, int srcZ,
          Texture dst, int dstMipLevel, int dstX, int dstY, int dstZ,
          int width, int height, int depthOrLayers);

  /**
   * Record: Readback GPU texture to CPU.
   *
   * @param texture Source texture to read
   * @return Handle tracking completion of the readback
   */
  RhiTransferFuture readTexture(Texture texture);

  /**
   * Create a fence mapping for a completion boundary.
   *
   * @param size Fence buffer size
   * @return Completion boundary mapping
   */
  BufferMapping createFence(long size);

  /**
   * Destroy a mapping created by {@link #createFence(long)}.
   *
   * @param mapping Fence mapping from this encoder
   */
  void destroyFence(BufferMapping mapping);

  /**
   * Record: Flush pending commands.
   */
  void flush();

  /**
   * Record: Reset encoder state for reuse.
   */
  void reset();

  /**
   * Block until all commands submitted through this encoder have completed.
   */
  void waitIdle();

  /**
   * Set wireframe rendering mode for subsequently recorded commands.
   *
   * @param enabled true to enable wireframe, false to disable
   */
  void setWireframe(boolean enabled);
}
