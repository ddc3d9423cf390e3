package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryUtil;

/**
 * The {@link TransferQueue} holds methods that can manage how resources get transferred.
 */
@NotNullByDefault
public final class TransferQueue {

    private static final RhiAssert assertions = RhiAssert.forName("RhiTransferQueue");

    /**
     * Every public operation validates its arguments here and then passes them to backend, which
     * creates the TransferFuture.
     */
    private final DrawCommandFactory backend;

    /**
     * Upload the specified source data into the supplied buffer.
     *
     * @param dst    the buffer to upload into
     * @param offset the offset in the buffer to start uploading at
     * @param data   the data to upload into the buffer
     * @return transfer future to track the progress of the upload
     */
    @Contract("null,_,_->fail;_,_,null->fail")
    public TransferFuture uploadAtOffset(@UnknownNullability GpuBuffer2 dst, long offset, @UnknownNullability ByteBuffer data) {
        // The view is sliced to data.remaining() bytes, so it is exactly as large as the data. For
        // example, offset 256 with 64 bytes remaining targets [256, 320).
        return upload(dst.slice(offset, data.remaining()), data);
    }

    /**
     * Upload the specified source data into the supplied buffer at its configured offset.
     *
     * @param dst  the buffer to upload into
     * @param data the data to upload into the buffer
     * @return transfer future to track the progress of the upload
     */
    @Contract("null,_->fail;_,null->fail")
    public TransferFuture upload(@UnknownNullability BufferView dst, @UnknownNullability ByteBuffer data) {
        // The null checks come first because every later check dereferences dst and data.
        if (dst == null) {
            assertions.throwIllegalArgument("destination buffer cannot be null");
        }
        if (data == null) {
            assertions.throwIllegalArgument("data cannot be null");
        }

        if (!dst.isAlive()) {
            assertions.throwIllegalState("destination buffer must not be invalid");
        }

        // Too little data and too much data are reported separately. An upload needs exactly
        // dst.getSize() bytes remaining.
        if (data.remaining() < dst.getSize()) {
            assertions.throwIllegalArgument("data expects {} bytes, but only {} were provided",
                                           dst.getSize(), data.remaining());
        }

        if (data.remaining() > dst.getSize()) {
            assertions.throwIndexOutOfBounds("upload would exceed buffer size: offset={}, dataSize={}, bufferSize={}",
                                      dst.getOffset(), data.remaining(), dst.getSize());
        }

        return this.backend.create(dst, data);
    }

    /**
     * Copy the specified range of bytes from one buffer into the specified range of another buffer.
     *
     * @param src       the buffer to copy from
     * @param srcOffset the offset to copy from
     * @param dst       the buffer to copy into
     * @param dstOffset the offset in the destination to copy into
     * @param count     the amount of bytes to copy
     * @return transfer future to track the progress of the copy
     */
    @Contract("null,_,_,_,_->fail;_,_,null,_,_->fail")
    public TransferFuture copyBufferRange(@UnknownNullability GpuBuffer2 src, long srcOffset, @UnknownNullability GpuBuffer2 dst, long dstOffset, long count) {
        if (src == null) {
            assertions.throwIllegalArgument("source buffer cannot be null");
        }
        if (dst == null) {
            assertions.throwIllegalArgument("destination buffer cannot be null");
        }

        // Both slices use the same count, so the equal-size rule in copyBuffer is met by
        // construction.
        return copyBuffer(src.slice(srcOffset, count), dst.slice(dstOffset, count));
    }

    /**
     * Copy the specified range of bytes from one buffer into the specified range of another buffer.
     * <p>
     * The ranges have to be equal in {@link BufferView#getSize()}, but can start at a different
     * offset.
     *
     * @param src the source region to copy from
     * @param dst the destination region to copy into
     * @return transfer future to track the progress of the copy
     */
    @Contract("null,_->fail;_,null->fail")
    public TransferFuture copyBuffer(@UnknownNullability BufferView src, @UnknownNullability BufferView dst) {
        // The null checks come first because every later check dereferences src and dst.
        if (src == null) {
            assertions.throwIllegalArgument("source buffer cannot be null");
        }
        if (dst == null) {
            assertions.throwIllegalArgument("destination buffer cannot be null");
        }

        if (!src.isAlive()) {
            assertions.throwIllegalArgument("source buffer must not be invalid");
        }
        if (!dst.isAlive()) {
            assertions.throwIllegalArgument("destination buffer must not be invalid");
        }

        // The sizes must match exactly, but the offsets may differ.
        if (src.getSize() != dst.getSize()) {
            assertions.throwIllegalArgument("copy range must be equal");
        }

        // Check for a copy from and into the same buffer.
        //   * If they target the same offset, it is a no-op copy.
        //   * If their ranges overlap, it is reported.
        // If they do not target the same buffer, there is nothing to check.
        if (src.getBuffer().copyFrom(dst.getBuffer())) {
            long srcOffset = src.getOffset();
            long dstOffset = dst.getOffset();
            long size      = src.getSize();

            if (srcOffset == dstOffset) {
                // If the copy source and destination are identical, it is a no-op.
                return TransferFuture.COMPLETED;
            } else {
                // Ranges are half-open: [offset, offset + size).
                long srcEnd = srcOffset + size;
                long dstEnd = dstOffset + size;

                // Determine if the ranges overlap.
                if (srcOffset < dstEnd && dstOffset < srcEnd) {
                    assertions.throwIllegalArgument("copyBuffer with overlapping ranges in same buffer: src=[{},{}), dst=[{},{})",
                                                srcOffset, srcEnd, dstOffset, dstEnd);
                }
            }
        }

        // This is reached for different buffers, for disjoint ranges in one buffer, or when the
        // overlap report returns.
        return backend.create(src, dst);
    }

    /**
     * Copy a range of a texture into a buffer.
     *
     * @param src  the texture to copy from
     * @param dst  the region of the buffer to copy into
     * @param desc the descriptor to describe the copy region
     * @return transfer future to track the progress of the copy
     */
    @Contract("null,_,_->fail;_,null,_->fail;_,_,null->fail")
    public TransferFuture copyTextureToBuffer(@UnknownNullability RhiTexture src, @UnknownNullability BufferView dst, @UnknownNullability RhiTextureToBufferCopyDesc desc) {
        if (src == null) {
            assertions.throwIllegalArgument("source texture cannot be null");
        }
        if (dst == null) {
            assertions.throwIllegalArgument("destination buffer cannot be null");
        }
        if (desc == null) {
            assertions.throwIllegalArgument("descriptor cannot be null");
        }

        if (!src.isValid()) {
            assertions.throwIllegalArgument("source texture must not be invalid");
        }
        if (!dst.isAlive()) {
            assertions.throwIllegalArgument("destination buffer must not be invalid");
        }

        if (!src.getDescriptor().getUsageFlags().contains(TextureUsage.TRANSFER_SRC)) {
            assertions.throwIllegalArgument("source texture must have TRANSFER_SRC");
        }
        // The usage flag is read from the descriptor of the buffer the view belongs to, not from
        // the view itself.
        if (!dst.getBuffer().getDescriptor().getUsage().contains(BufferUsage.TRANSFER_DST)) {
            assertions.throwIllegalArgument("destination buffer must have TRANSFER_DST");
        }

        // Calculate required bytes for texture-to-buffer copy
        TextureDesc textureDesc = src.getDescriptor();
        // The size follows the buffer layout given by the copy descriptor, while bytes per pixel
        // come from the texture's format.
        int        width        = desc.getEffectiveBufferRowLength();
        int        height       = desc.getEffectiveBufferImageHeight();
        int        depth        = desc.getDepthOrLayerCount();
        // The first factor is widened to long so the product cannot overflow int. For example, 256
        // x 128 x 1 at 4 bytes per pixel needs 131072 bytes.
        long       requiredBytes = (long) width * height * depth * textureDesc.getFormat().getBytesPerPixel();

        if (dst.getSize() < requiredBytes) {
            assertions.throwIllegalArgument(
                    "destination buffer too small: {} bytes, need {} bytes for {}x{}x{}",
                    dst.getSize(), requiredBytes, width, height, depth
            );
        }

        // Validation runs only after the checks above. A ConfigException from either call goes to
        // assertions.fail together with the texture name.
        try {
            desc.validate();
            return backend.create(src, dst, desc);
        } catch (ConfigException e) {
            assertions.fail("Failed to copy texture {} into buffer. {}", src.getName(), e.getMessage());
        }

        // This is reached only when assertions.fail returns; no copy is queued in that case.
        return TransferFuture.COMPLETED;
    }

    /**
     * Upload pixel data into a texture.
     *
     * @param dst  texture to upload into
     * @param desc where to upload the texture
     * @param data the data to upload into the texture
     * @return a transfer future to track the progress of the upload
     */
    @Contract("null,_,_->fail;_,null,_->fail;_,_,null->fail")
    public TransferFuture uploadTexture(@UnknownNullability RhiTexture dst, @UnknownNullability RhiTextureUploadDesc desc, @UnknownNullability ByteBuffer data) {
        if (dst == null) {
            assertions.throwIllegalArgument("destination texture cannot be null");
        }
        if (desc == null) {
            assertions.throwIllegalArgument("descriptor cannot be null");
        }
        if (data == null) {
            assertions.throwIllegalArgument("data cannot be null");
        }

        if (!dst.isValid()) {
            assertions.throwIllegalArgument("destination texture must not be invalid");
        }

        TextureDesc textureDesc = dst.getDescriptor();
        if (!textureDesc.getUsageFlags().contains(TextureUsage.TRANSFER_DST)) {
            // refuse() lets a texture without TRANSFER_DST opt out. The upload is dropped and
            // reported as complete instead of failing.
            if (dst.refuse()) {
                return TransferFuture.COMPLETED;
            }
            assertions.throwIllegalArgument("destination texture must have TRANSFER_DST");
        }

        // An empty data buffer is rejected before any size is computed.
        if (data.remaining() <= 0) {
            assertions.throwIllegalArgument("data buffer is empty");
        }

        // The size comes from the upload descriptor's own extent and pixel format, not from the
        // texture's. For example, 64 x 64 x 1 at 4 bytes per pixel needs 16384 bytes.
        long requiredBytes = (long) desc.getWidth() * desc.getHeight() * desc.getDepthOrLayerCount() * desc.getPixelFormat().getBytesPerPixel();
        if (data.remaining() < requiredBytes) {
            assertions.throwIllegalArgument(
                    "data buffer too small: {} bytes, need {} bytes for {}x{}x{}",
                    data.remaining(), requiredBytes, desc.getWidth(), desc.getHeight(), desc.getDepthOrLayerCount()
            );
        }

        try {
            // Unlike the other descriptors, this validate receives the target texture's
            // descriptor.
            desc.validate(textureDesc);
            return backend.create(dst, desc, data);
        } catch (ConfigException e) {
            assertions.fail("Failed to upload into texture {}. {}", dst.getName(), e.getMessage());
        }

        return TransferFuture.COMPLETED;
    }

    /**
     * Copy a range of a texture into another
     *
     * @param src  the texture to copy from
     * @param dst  the texture to copy to
     * @param desc a description about where to copy
     * @return a transfer future to track the progress of the copy
     */
    @Contract("null,_,_->fail;_,null,_->fail;_,_,null->fail")
    public TransferFuture copyTexture(@UnknownNullability RhiTexture src, @UnknownNullability RhiTexture dst, @UnknownNullability RhiTextureCopyDesc desc) {
        if (src == null) {
            assertions.throwIllegalArgument("source texture cannot be null");
        }
        if (dst == null) {
            assertions.throwIllegalArgument("destination texture cannot be null");
        }
        if (desc == null) {
            assertions.throwIllegalArgument("descriptor cannot be null");
        }

        if (!src.isValid()) {
            assertions.throwIllegalArgument("source texture must not be invalid");
        }
        if (!dst.isValid()) {
            assertions.throwIllegalArgument("destination texture must not be invalid");
        }

        if (!src.getDescriptor().getUsageFlags().contains(TextureUsage.TRANSFER_SRC)) {
            assertions.throwIllegalArgument("source texture must have TRANSFER_SRC");
        }
        if (!dst.getDescriptor().getUsageFlags().contains(TextureUsage.TRANSFER_DST)) {
            // As in uploadTexture, a texture that refuses gets no copy, and the call reports
            // completion.
            if (dst.refuse()) {
                return TransferFuture.COMPLETED;
            }

            assertions.throwIllegalArgument("destination texture must have TRANSFER_DST");
        }

        try {
            desc.validate();
            return backend.create(src, dst, desc);
        } catch (ConfigException e) {
            // This carries both texture names. If fail returns, the method returns COMPLETED with
            // nothing queued.
            assertions.fail("Failed to copy texture {} onto texture {}. {}", src.getName(), dst.getName(), e.getMessage());
        }

        return TransferFuture.COMPLETED;
    }

    /**
     * Blit a texture onto another.
     *
     * @param src  the texture to blit from
     * @param dst  the texture to blit to
     * @param desc a description about where to put the blit
     * @return a transfer future to track the progress of the blit
     */
    @Contract("null,_,_->fail;_,null,_->fail;_,_,null->fail")
    public TransferFuture blitTexture(@UnknownNullability RhiTexture src, @UnknownNullability RhiTexture dst, @UnknownNullability RhiTextureBlitDesc desc) {
        if (src == null) {
            assertions.throwIllegalArgument("source texture cannot be null");
        }
        if (dst == null) {
            assertions.throwIllegalArgument("destination texture cannot be null");
        }
        if (desc == null) {
            assertions.throwIllegalArgument("descriptor cannot be null");
        }

        if (!src.getDescriptor().getUsageFlags().contains(TextureUsage.TRANSFER_SRC)) {
            assertions.throwIllegalArgument("source texture must have TRANSFER_SRC");
        }
        if (!dst.getDescriptor().getUsageFlags().contains(TextureUsage.TRANSFER_DST)) {
            // As in uploadTexture, a texture that refuses gets no blit, and the call reports
            // completion.
            if (dst.refuse()) {
                return TransferFuture.COMPLETED;
            }

            assertions.throwIllegalArgument("destination texture must have TRANSFER_DST");
        }

        try {
            desc.validate();
            return backend.create(src, dst, desc);
        } catch (ConfigException e) {
            assertions.fail("Failed to blit texture {} onto texture {}. {}", src.getName(), dst.getName(), e.getMessage());
        }

        return TransferFuture.COMPLETED;
    }

    /**
     * Generate the mip maps for a texture.
     *
     * @param texture the texture to generate mip maps for
     * @return a transfer future to track the progress of this action
     */
    @Contract("null->fail")
    public TransferFuture generateMipmaps(@UnknownNullability RhiTexture texture) {
        if (texture == null) {
            assertions.throwIllegalArgument("texture cannot be null");
        }
        if (!texture.isValid()) {
            assertions.throwIllegalArgument("texture must not be invalid");
        }

        return this.backend.createView(texture);
    }

    /**
     * Download all the pixels from the texture at the desired mip level inside a new {@link
     * ByteBuffer}.
     *
     * @param texture the texture to download data from
     * @param mipLevel the mip level to download the data from
     * @param format the requested format, or null to download it into the texture's native format
     * @return a new {@link ByteBuffer} that contains the copied bytes when the transfer is complete
     */
    public ByteBuffer downloadTexture(@UnknownNullability RhiTexture texture, int mipLevel, @Nullable TextureFormat2 format) {
        if (texture == null) {
            assertions.throwIllegalArgument("texture cannot be null");
        }

        TextureDesc desc = texture.getDescriptor();
        // Valid levels are 0 through getMipLevels() - 1.
        if (mipLevel < 0 || mipLevel >= desc.getMipLevels()) {
            assertions.throwIllegalArgument(
                    "level {} is out of bounds of texture mipmap levels 0 -> {}",
                    mipLevel,
                    desc.getMipLevels()
            );
        }

        // null selects the texture's native format. Any other format must equal the native one.
        if (format == null) {
            format = texture.getDescriptor().getFormat();
        } else if (format != texture.getDescriptor().getFormat()) {
            assertions.throwIllegalArgument(
                "textures may only be downloaded in their native format. Tried {}, expected {}",
                    format,
                     texture
                        .getDescriptor()
                        .getFormat()
            );
        }

        int mipWidth   = desc.mipWidth(mipLevel);
        int mipHeight  = desc.mipHeight(mipLevel);
        // This is the tightly packed size of one mip level, computed in int. For example, 4 bytes
        // per pixel at a 64 x 32 mip gives 8192 bytes.
        int expectedBufferSize = format.getBytesPerPixel() * mipWidth * mipHeight;
        // BufferUtils returns a direct buffer in native byte order, sized exactly to the mip
        // level.
        ByteBuffer dst = BufferUtils.createByteBuffer(expectedBufferSize);

        downloadTextureInto(texture, mipLevel, format, dst);
        return dst;
    }

    /**
     * Download all the pixels from the texture at the desired mip level into {@code output}.
     *
     * @param texture the texture to download data from
     * @param mipLevel the mip level to download the data from
     * @param format the requested format, or null to download it into the texture's native format
     * @param output the output buffer to copy the pixels into
     */
    public void downloadTextureInto(@UnknownNullability RhiTexture texture, int mipLevel, @Nullable TextureFormat2 format, @UnknownNullability ByteBuffer output) {
        // These are the same rules as in downloadTexture, checked again because this method is
        // public on its own.
        if (texture == null) {
            assertions.throwIllegalArgument("texture cannot be null");
        }
        if (output == null) {
            assertions.throwIllegalArgument("output cannot be null");
        }

        TextureDesc desc = texture.getDescriptor();
        if (mipLevel < 0 || mipLevel >= desc.getMipLevels()) {
            assertions.throwIllegalArgument(
                    "level {} is out of bounds of texture mipmap levels 0 -> {}",
                    mipLevel,
                    desc.getMipLevels()
            );
        }

        if (format == null) {
            format = texture.getDescriptor().getFormat();
        } else if (format != texture.getDescriptor().getFormat()) {
            assertions.throwIllegalArgument(
                    "textures may only be downloaded in their native format. Tried {}, expected {}",
                    format,
                    texture.getDescriptor().getFormat()
            );
        }

        int mipWidth   = desc.mipWidth(mipLevel);
        int mipHeight  = desc.mipHeight(mipLevel);
        int expectedBufferSize = format.getBytesPerPixel() * mipWidth * mipHeight;
        // Only output.remaining() counts, so a larger buffer is accepted.
        if (output.remaining() < expectedBufferSize) {
            assertions.throwIllegalArgument(
                    "output too small. Expected {} bytes, but {} provided",
                    expectedBufferSize,
                    output.remaining()
            );
        }

        // Copy the texture into a temporary CPU-visible buffer and read the pixels from there.
        try (GpuBuffer2 buffer = GpuBuffer2.create(
                "Download",
                BufferDesc
                        .builder()
                        .size(expectedBufferSize)
                        .addUsage(BufferUsage.TRANSFER_DST)
                        .memoryType(MemoryType.CPU_VISIBLE_READ_WRITE)
                        .build())) {
            // The staging buffer has TRANSFER_DST so it passes the usage check in
            // copyTextureToBuffer, and its size is exactly expectedBufferSize.
            TransferFuture future = copyTextureToBuffer(
                    texture,
                    buffer.getFullView(),
                    RhiTextureToBufferCopyDesc
                            .builder()
                            .setSize2D(mipWidth, mipHeight)
                            .setSrcMipLevel(mipLevel)
                            .build()
            );
            // submit() sends every queued transfer, not only this copy. join() follows it so the
            // wait covers a submitted copy.
            submit();
            future.join();

            // Mapping and copying stay inside the try block, because the staging buffer is closed
            // when the block ends.
            MemoryUtil.memCopy(
                    buffer.map(EnumSet.of(BufferMapFlags.READ)),
                    output
            );
        }
    }

    /**
     * Submits all queued transfer operations.
     */
    public void submit() {
        backend.submit();
    }

    /**
     * Waits until the transfer queue is idle.
     */
    public void waitIdle() {
        backend.finish();
    }

    /**
     * Discards all pending transfer operations.
     */
    public void discardPending() {
        backend.dispose();
    }

    /**
     * Conditionally submits all queued transfer operations based on the provided condition.
     * <p>
     * If the condition is true, the method will submit all pending transfers, equivalent to calling
     * {@link #submit()}. If the condition is false, no action is taken.
     *
     * @param condition if true, submit pending transfers; if false, do nothing
     */
    public void submitIf(boolean condition) {
        if (condition) {
            backend.submit();
        }
    }

    public TransferQueue(DrawCommandFactory backend) {
        this.backend = backend;
    }
}
