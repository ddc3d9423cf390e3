/*
 * Records Vulkan transfer work into a command buffer: uploads from CPU bytes into buffers and
 * images, buffer-to-buffer and image-to-image copies, scaled blits, image-to-buffer readbacks and
 * mip chain generation. Each public create method follows the same pattern: a barrier moves the
 * resources into a transfer stage and layout, the copy or blit command is recorded, and a second
 * barrier hands them back to general use and the image's rest layout, before a TransferFuture is
 * returned from takeFuture. In pool mode the command buffer and pool live in fields from the first
 * recording until submit, so many transfers are batched into one buffer. Image layouts are tracked
 * on each VulkanImage2: every barrier reads the tracked layout as its old layout, and the method
 * updates it after recording, so recordings must follow the order in which the commands will run.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkBufferCopy;
import org.lwjgl.vulkan.VkBufferImageCopy;
import org.lwjgl.vulkan.VkBufferMemoryBarrier2;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkImageBlit;
import org.lwjgl.vulkan.VkImageCopy;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;
import org.lwjgl.vulkan.VkImageSubresourceLayers;

/**
 * Records buffer and texture copies, blits and mip generation into a command buffer.
 *
 * <p>When an inline command buffer supplier is given, commands are recorded into the buffer it
 * supplies and completion futures come from the graphics submission. Otherwise a command buffer
 * is taken from the current pool of the ring and ended on {@link #submit()}.
 */
@NotNullByDefault
public final class TransferCommandRecorder implements DrawCommandFactory {

    /**
     * Pools for pool mode; only current() is consulted, when a new command buffer has to be
     * started.
     */
    private final ObjectRing<VkCommandPool> commandPoolRing;
    /**
     * Source of completion futures in inline mode, where the commands ride along with that
     * submission.
     */
    private final GpuQueue graphicsSubmission;
    /**
     * Staging memory that upload paths copy CPU data into before recording a copy out of it.
     */
    private final BufferAllocator transientMemoryPool;
    /**
     * Future that finish waits on. takeFuture sets it in inline mode and submit sets it in pool
     * mode; finish clears it after joining.
     */
    private @Nullable TransferFuture pendingFuture;
    /**
     * Buffer being recorded in pool mode. It is non-null together with activePool from the first
     * recording until submit, and stays null in inline mode.
     */
    private @Nullable VkCommandBuffer activeCommandBuffer;
    /**
     * Pool that activeCommandBuffer came from, kept so that submit ends the buffer and makes its
     * fence on that same pool whatever current() returns later.
     */
    private @Nullable VkCommandPool activePool;

    /**
     * Supplies the command buffer to record into inline. When {@code null}, a command buffer
     * from the pool ring is used.
     */
    private final @Nullable Supplier<VkCommandBuffer> inlineCommandBufferSupplier;

    /**
     * A null inline supplier selects pool mode; otherwise every recording goes to whatever buffer
     * the supplier hands out.
     */
    TransferCommandRecorder(ObjectRing<VkCommandPool> commandPoolRing, GpuQueue graphicsSubmission,
                            BufferAllocator transientMemoryPool,
                            @Nullable Supplier<VkCommandBuffer> inlineCommandBuffer) {
        this.commandPoolRing = commandPoolRing;
        this.graphicsSubmission = graphicsSubmission;
        this.transientMemoryPool = transientMemoryPool;
        this.inlineCommandBufferSupplier = inlineCommandBuffer;
        this.activeCommandBuffer = null;
        this.activePool = null;
    }

    /**
     * In inline mode the supplier is called on every use and nothing is cached. In pool mode the
     * first call allocates and begins a buffer from the ring's current pool, and later calls
     * return that same buffer until submit clears it, so consecutive transfers share one buffer.
     */
    private VkCommandBuffer getOrCreateCommandBuffer() {
        if (this.inlineCommandBufferSupplier != null) {
            return this.inlineCommandBufferSupplier.get();
        }
        if (this.activeCommandBuffer != null) {
            return this.activeCommandBuffer;
        }
        VkCommandPool pool = this.commandPoolRing.current();
        this.activeCommandBuffer = pool.allocateCommandBuffer();
        this.activePool = pool;
        // Begun before it is handed out, so callers can record into it straight away.
        pool.beginCommandBuffer(this.activeCommandBuffer);
        return this.activeCommandBuffer;
    }

    /**
     * In inline mode a fresh future comes from the graphics submission and is also stored in
     * pendingFuture, so finish waits on the newest one. In pool mode a fence is made on the active
     * pool, and an already completed future is returned when no pool buffer is active.
     */
    private TransferFuture takeFuture() {
        if (this.inlineCommandBufferSupplier != null) {
            return this.pendingFuture = this.graphicsSubmission.createTransferFuture();
        }
        VkCommandPool pool = this.activePool;
        return pool != null ? pool.createFence() : TransferFuture.COMPLETED;
    }

    /**
     * Uploads the remaining bytes of data into dst through a staging allocation. Earlier accesses
     * of dst must finish before the copy writes it, and the copy must finish before later uses
     * with the buffer's access mask.
     */
    @Override
    public TransferFuture create(
        BufferView dst,
        ByteBuffer data
    ) {
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        // Alignment 1 is enough here because buffer-to-buffer copies put no alignment rule on
        // their offsets.
        BufferView stagingBuffer = this.transientMemoryPool.allocateFrom(data, 1L);
        VkRhiBuffer srcBuffer = (VkRhiBuffer) stagingBuffer.getBuffer();
        VkRhiBuffer dstBuffer = (VkRhiBuffer) dst.getBuffer();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One barrier element, zeroed and given its sType. It is filled, passed, cleared and
            // then refilled for the second barrier.
            VkBufferMemoryBarrier2.Buffer memoryBarrier = VkBufferMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(dstBuffer.getAccessMask());
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.buffer(dstBuffer.getHandle());
            memoryBarrier.offset(dst.getOffset());
            memoryBarrier.size(dst.getSize());
            // ~0 is VK_QUEUE_FAMILY_IGNORED on both sides, so the barrier moves no queue
            // ownership.
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            // position(1) followed by flip leaves position 0 and limit 1, so LWJGL passes a
            // barrier count of 1 from remaining().
            memoryBarrier.position(1);
            memoryBarrier.flip();
            depInfo.pBufferMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            // Restores position 0 and the full limit so element 0 can be rewritten for the
            // post-copy barrier. Its sType survives because only the other fields are set again.
            memoryBarrier.clear();

            // The copy length is data.remaining() at this point, while both barriers cover the
            // whole dst view. For example, 256 remaining bytes into a 1024-byte view copies 256
            // bytes and fences all 1024.
            VkBufferCopy.Buffer regions = VkBufferCopy.calloc(1, stack)
                .srcOffset(stagingBuffer.getOffset())
                .dstOffset(dst.getOffset())
                .size(data.remaining());
            VK10.vkCmdCopyBuffer(commandBuffer, srcBuffer.getHandle(), dstBuffer.getHandle(), regions);

            // Makes the transfer write available to every later stage using the buffer's own
            // access mask.
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(dstBuffer.getAccessMask());
            memoryBarrier.buffer(dstBuffer.getHandle());
            memoryBarrier.offset(dst.getOffset());
            memoryBarrier.size(dst.getSize());
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.flip();
            depInfo.pBufferMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
        return this.takeFuture();
    }

    /**
     * Copies src into dst with two barriers on each side: element 0 guards src for a transfer read
     * and element 1 guards dst for a transfer write.
     */
    @Override
    public TransferFuture create(
        BufferView src,
        BufferView dst
    ) {
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        VkRhiBuffer srcBuffer = (VkRhiBuffer) src.getBuffer();
        VkRhiBuffer dstBuffer = (VkRhiBuffer) dst.getBuffer();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            // With two elements, LWJGL setters called on the Buffer write the element at its
            // current position. So the fields set first go to element 0, and position(1) moves the
            // next block to element 1.
            VkBufferMemoryBarrier2.Buffer memoryBarrier = VkBufferMemoryBarrier2.calloc(2, stack);
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT);
            memoryBarrier.buffer(srcBuffer.getHandle());
            memoryBarrier.offset(src.getOffset());
            memoryBarrier.size(src.getSize());
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT
                | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.buffer(dstBuffer.getHandle());
            memoryBarrier.offset(dst.getOffset());
            memoryBarrier.size(dst.getSize());
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            // position(2) followed by flip gives limit 2, so both barriers are submitted in one
            // call.
            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pBufferMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            // Back to position 0, so the post-copy block below rewrites element 0 (src) and then,
            // after position(1), element 1 (dst).
            memoryBarrier.clear();

            // Copies src.getSize() bytes, so the dst view needs at least that many bytes past its
            // offset.
            VkBufferCopy.Buffer regions = VkBufferCopy.calloc(1, stack)
                .srcOffset(src.getOffset())
                .dstOffset(dst.getOffset())
                .size(src.getSize());
            VK10.vkCmdCopyBuffer(commandBuffer, srcBuffer.getHandle(), dstBuffer.getHandle(), regions);

            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.buffer(srcBuffer.getHandle());
            memoryBarrier.offset(src.getOffset());
            memoryBarrier.size(src.getSize());
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT
                | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.buffer(dstBuffer.getHandle());
            memoryBarrier.offset(dst.getOffset());
            memoryBarrier.size(dst.getSize());
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            // Submits the two post-copy barriers together, as before the copy.
            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pBufferMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
        return this.takeFuture();
    }

    /**
     * Reads one mip level of src, over a range of array layers, back into dst. The image goes to
     * TRANSFER_SRC_OPTIMAL for the copy and then to its rest layout, while the buffer range is
     * guarded for the transfer write.
     */
    @Override
    public TransferFuture create(
        RhiTexture src,
        BufferView dst,
        RhiTextureToBufferCopyDesc desc
    ) {
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        VulkanImage2 srcTexture = (VulkanImage2) src;
        VkRhiBuffer dstBuffer = (VkRhiBuffer) dst.getBuffer();

        TextureDesc textureDesc = src.getDescriptor();
        int baseMipLevel = desc.getSrcMipLevel();
        // The layer range of the subresource comes from getDstZ and getDstDepth, while the z
        // offset and the depth of the extent come from getSrcZ and getSrcDepth.
        int baseArrayLayer = desc.getDstZ(textureDesc);
        int layerCount = desc.getDstDepth(textureDesc);
        int xOffset = desc.getSrcXOffset();
        int yOffset = desc.getSrcYOffset();
        int zOffset = desc.getSrcZ(textureDesc);
        long dstOffset = dst.getOffset();
        // Captured before recording; this is the layout the image is returned to and recorded as
        // afterwards.
        int optimalLayout = srcTexture.getRestLayout();
        int bufferRowLength = desc.getBufferRowLength();
        int bufferImageHeight = desc.getBufferImageHeight();

        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer imageMemoryBarrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkBufferMemoryBarrier2.Buffer bufferMemoryBarrier = VkBufferMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();
            // depInfo points at both single-element barriers once. Both are rewritten in place for
            // the post-copy barrier, so no flip or re-pointing is needed: each buffer already has
            // position 0 and limit 1.
            depInfo.pImageMemoryBarriers(imageMemoryBarrier);
            depInfo.pBufferMemoryBarriers(bufferMemoryBarrier);

            imageMemoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            imageMemoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            imageMemoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            imageMemoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT);
            // The old layout is whatever the image is tracked as being in now, so the tracked
            // layout must match the real one.
            imageMemoryBarrier.oldLayout(srcTexture.getCurrentLayout());
            imageMemoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            imageMemoryBarrier.image(srcTexture.getVkImage());
            imageMemoryBarrier.subresourceRange()
                .set(srcTexture.getAspectMask(), baseMipLevel, 1, baseArrayLayer, layerCount);
            imageMemoryBarrier.srcQueueFamilyIndex(~0);
            imageMemoryBarrier.dstQueueFamilyIndex(~0);

            bufferMemoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            bufferMemoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            bufferMemoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            bufferMemoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);
            bufferMemoryBarrier.buffer(dstBuffer.getHandle());
            bufferMemoryBarrier.offset(dstOffset);
            bufferMemoryBarrier.size(dst.getSize());
            bufferMemoryBarrier.srcQueueFamilyIndex(~0);
            bufferMemoryBarrier.dstQueueFamilyIndex(~0);

            // Submits the image and buffer barriers in one dependency.
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

            // A row length or image height of 0 means the buffer data is tightly packed to the
            // copy extent, as Vulkan defines it.
            VkBufferImageCopy.Buffer regions = VkBufferImageCopy.calloc(1, stack)
                .bufferOffset(dstOffset)
                .bufferRowLength(bufferRowLength)
                .bufferImageHeight(bufferImageHeight);
            regions.imageSubresource().set(srcTexture.getAspectMask(), baseMipLevel, baseArrayLayer, layerCount);
            regions.imageOffset().set(xOffset, yOffset, zOffset);
            regions.imageExtent().set(desc.getWidth(), desc.getHeight(), desc.getSrcDepth(textureDesc));

            VK10.vkCmdCopyImageToBuffer(commandBuffer, srcTexture.getVkImage(),
                VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL, dstBuffer.getHandle(), regions);

            // The same two structs are refilled for the return trip: the image goes from
            // TRANSFER_SRC_OPTIMAL back to its rest layout, and the buffer write is made visible
            // to all later reads and writes.
            imageMemoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            imageMemoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT);
            imageMemoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            imageMemoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            imageMemoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            imageMemoryBarrier.newLayout(optimalLayout);
            imageMemoryBarrier.image(srcTexture.getVkImage());
            imageMemoryBarrier.subresourceRange()
                .set(srcTexture.getAspectMask(), baseMipLevel, 1, baseArrayLayer, layerCount);
            imageMemoryBarrier.srcQueueFamilyIndex(~0);
            imageMemoryBarrier.dstQueueFamilyIndex(~0);

            bufferMemoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            bufferMemoryBarrier.srcAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            bufferMemoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            bufferMemoryBarrier.dstAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            bufferMemoryBarrier.buffer(dstBuffer.getHandle());
            bufferMemoryBarrier.offset(dstOffset);
            bufferMemoryBarrier.size(dst.getSize());
            bufferMemoryBarrier.srcQueueFamilyIndex(~0);
            bufferMemoryBarrier.dstQueueFamilyIndex(~0);

            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
        // Updated after recording so that the next barrier on this image starts from the rest
        // layout.
        srcTexture.setCurrentLayout(optimalLayout);
        return this.takeFuture();
    }

    /**
     * Uploads pixel data into one region of one mip level of dst. When the descriptor asks for a
     * mip chain, the whole image is moved to TRANSFER_DST, the region is copied, and the chain is
     * regenerated by blits before everything returns to the rest layout.
     */
    @Override
    public TransferFuture create(
        RhiTexture dst,
        RhiTextureUploadDesc desc,
        ByteBuffer data
    ) {
        int bpp = desc.getPixelFormat().getBytesPerPixel();
        // The staging offset is aligned to a multiple of both bpp and 4. For example, 4 bytes per
        // pixel gives 4, 2 gives 4, 6 gives 12, and 3 or 1 gives 12 or 4.
        long alignment = bpp % 4 == 0 ? bpp : (bpp % 2 == 0 ? bpp * 2L : bpp * 4L);
        BufferView stagingBuffer = this.transientMemoryPool.allocateFrom(data, alignment);
        VkRhiBuffer sourceBuffer = (VkRhiBuffer) stagingBuffer.getBuffer();
        VulkanImage2 dstImage = (VulkanImage2) dst;

        // texture parameters
        TextureDesc textureDesc = dstImage.getDescriptor();
        int mipLevel = desc.getMipLevel();
        int xOffset = desc.getXOffset();
        int yOffset = desc.getYOffset();
        int z = desc.zOffsetFor(textureDesc);
        int width = desc.getWidth();
        int height = desc.getHeight();
        int depth = desc.depthFor(textureDesc);
        int layer = desc.layerOffsetFor(textureDesc);
        int layerCount = desc.layerCountFor(textureDesc);
        int aspectMask = dstImage.getAspectMask();
        int rowLengthInPixels = desc.getRowLengthInPixels();

        // barrier parameters (depend on whether or not we are mipping during copy)
        int optimalLayout = dstImage.getRestLayout();
        // With a mip chain, the barriers span every level and layer so that generateMips finds all
        // levels in TRANSFER_DST. For example, 8 levels and 6 layers give levels 0 to 7 and layers
        // 0 to 5; without a chain, only mipLevel and the upload's layer range are covered.
        boolean wholeImage = desc.isGenerateMipChain();
        int barrierBaseLevel = wholeImage ? 0 : mipLevel;
        int barrierLevelCount = wholeImage ? textureDesc.getMipLevels() : 1;
        int barrierBaseLayer = wholeImage ? 0 : layer;
        int barrierLayerCount = wholeImage ? textureDesc.getArrayLayers() : layerCount;

        // with a row length given, the data holds whole rows, so start at the x offset
        long bufferOffset = stagingBuffer.getOffset();
        // For example, an x offset of 16 at 4 bytes per pixel skips the first 64 bytes of each
        // row's data.
        if (rowLengthInPixels > 0) {
            bufferOffset += (long) xOffset * bpp;
        }
        // Fetched after the staging allocation, so allocation happens before anything is recorded
        // into the buffer.
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();

        // memory alloc
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);

            memoryBarrier.oldLayout(dstImage.getCurrentLayout());
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange().set(
                dstImage.getAspectMask(),
                barrierBaseLevel,
                barrierLevelCount,
                barrierBaseLayer,
                barrierLayerCount
            );
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            // Limit 1 gives a barrier count of 1; clear afterwards lets the same element be reused
            // for the closing barrier.
            memoryBarrier.position(1);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);

            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            memoryBarrier.clear();

            VkBufferImageCopy.Buffer region = VkBufferImageCopy.calloc(1, stack);
            region.bufferOffset(bufferOffset);
            // A row length of 0 means rows are packed to the copy width; bufferImageHeight 0
            // likewise packs images to the copy height.
            region.bufferRowLength(rowLengthInPixels);
            region.bufferImageHeight(0);
            VkImageSubresourceLayers imageSubresource = region.imageSubresource();
            imageSubresource.aspectMask(aspectMask);
            imageSubresource.mipLevel(mipLevel);
            imageSubresource.baseArrayLayer(layer);
            imageSubresource.layerCount(layerCount);
            region.imageOffset().set(xOffset, yOffset, z);
            region.imageExtent().set(width, height, depth);

            VK10.vkCmdCopyBufferToImage(
                commandBuffer,
                sourceBuffer.getHandle(),
                dstImage.getVkImage(),
                VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                region
            );

            // TRANSFER_DST is passed as the source layout because the first barrier put every
            // level there. generateMips leaves all levels in TRANSFER_SRC after its last blit,
            // which is why the closing barrier starts from TRANSFER_SRC and the blit stage.
            if (desc.isGenerateMipChain()) {
                this.generateMips(
                    dstImage,
                    VK13.VK_PIPELINE_STAGE_2_COPY_BIT,
                    VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);

                memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
                memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            } else {
                // Without a mip chain, only the copied level and layers are in TRANSFER_DST,
                // written by the copy stage.
                memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
                memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            }
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            memoryBarrier.newLayout(optimalLayout);
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange().set(
                dstImage.getAspectMask(),
                barrierBaseLevel,
                barrierLevelCount,
                barrierBaseLayer,
                barrierLayerCount
            );
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            memoryBarrier.clear();

            // Tracks the new layout so the next transfer's barrier starts from the rest layout.
            dstImage.setCurrentLayout(optimalLayout);
        }

        return this.takeFuture();
    }

    /**
     * Copies a region of one mip level and a range of layers from src to dst. Both images are
     * moved to transfer layouts in a single two-element barrier, and both are moved back to their
     * rest layouts in another.
     */
    @Override
    public TransferFuture create(
        RhiTexture src,
        RhiTexture dst,
        RhiTextureCopyDesc desc
    ) throws ConfigException {
        VulkanImage2 srcImage = (VulkanImage2) src;
        VulkanImage2 dstImage = (VulkanImage2) dst;
        // Only aspects present in both images are copied. For example, a color-only image against
        // a depth-only image intersects to 0, and the exception is thrown before any command
        // buffer is fetched or begun.
        int aspectMask = srcImage.getAspectMask() & dstImage.getAspectMask();
        if (aspectMask == 0) {
            throw new ConfigException("Source and destination image do not hold compatible texel data");
        }

        int srcMipLevel = desc.getSrcMipLevel();
        int srcLayer = desc.getSrcLayer();
        int dstMipLevel = desc.getDstMipLevel();
        int dstLayer = desc.getDstLayer();
        int layerCount = desc.getLayerCount();

        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Element 0 describes src and element 1 describes dst, written through the Buffer's
            // position as in the buffer-to-buffer copy.
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(2, stack);
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            memoryBarrier.dstAccessMask(VK10.VK_ACCESS_TRANSFER_READ_BIT);
            memoryBarrier.oldLayout(srcImage.getCurrentLayout());
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.image(srcImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, srcMipLevel, 1, srcLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);
            memoryBarrier.oldLayout(dstImage.getCurrentLayout());
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, dstMipLevel, 1, dstLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            memoryBarrier.clear();

            VkImageCopy.Buffer region = VkImageCopy.calloc(1, stack);
            // The same extent applies to both sides, so the two regions must be the same size.
            region.extent().set(desc.getWidth(), desc.getHeight(), desc.getDepth());

            region.srcSubresource()
                .set(aspectMask, srcMipLevel, srcLayer, layerCount);
            region.srcOffset()
                .set(desc.getSrcXOffset(), desc.getSrcYOffset(), desc.getSrcZOffset());

            region.dstSubresource()
                .set(aspectMask, dstMipLevel, dstLayer, layerCount);
            region.dstOffset()
                .set(desc.getDstXOffset(), desc.getDstYOffset(), desc.getDstZOffset());

            VK10.vkCmdCopyImage(commandBuffer, srcImage.getVkImage(), VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL,
                dstImage.getVkImage(), VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL, region);

            // After the copy, element 0 returns src to its rest layout, and position(1) selects
            // element 1 to return dst to its own rest layout.
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.newLayout(srcImage.getRestLayout());
            memoryBarrier.image(srcImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, srcMipLevel, 1, srcLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_COPY_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT
                | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
            memoryBarrier.newLayout(dstImage.getRestLayout());
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, dstMipLevel, 1, dstLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

            // Both tracked layouts are set after recording, matching the closing barrier.
            srcImage.setCurrentLayout(srcImage.getRestLayout());
            dstImage.setCurrentLayout(dstImage.getRestLayout());
        }
        return this.takeFuture();
    }

    /**
     * Blits one mip level and a range of layers from src to dst. Each side is given as two corner
     * points, so the region can be scaled between different sizes; the barrier layout matches the
     * image copy but uses the blit stage.
     */
    @Override
    public TransferFuture create(
        RhiTexture src,
        RhiTexture dst,
        RhiTextureBlitDesc desc
    ) throws ConfigException {
        VulkanImage2 srcImage = (VulkanImage2) src;
        VulkanImage2 dstImage = (VulkanImage2) dst;
        int aspectMask = srcImage.getAspectMask() & dstImage.getAspectMask();
        if (aspectMask == 0) {
            throw new ConfigException("Source and destination image do not hold compatible texel data");
        }

        int srcMipLevel = desc.getSrcMipLevel();
        int srcLayer = desc.getSrcLayer();
        int dstMipLevel = desc.getDstMipLevel();
        int dstLayer = desc.getDstLayer();
        int layerCount = desc.getLayerCount();

        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(2, stack);
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.dstAccessMask(VK10.VK_ACCESS_TRANSFER_READ_BIT);
            memoryBarrier.oldLayout(srcImage.getCurrentLayout());
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.image(srcImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, srcMipLevel, 1, srcLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.sType$Default();
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);
            memoryBarrier.oldLayout(dstImage.getCurrentLayout());
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, dstMipLevel, 1, dstLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            memoryBarrier.clear();

            VkImageBlit.Buffer region = VkImageBlit.calloc(1, stack);

            region.srcSubresource()
                .set(aspectMask, srcMipLevel, srcLayer, layerCount);
            // Offsets 0 and 1 are opposite corners of the box. For example, a source from (0,0,0)
            // to (64,64,1) into a destination from (0,0,0) to (32,32,1) halves the region.
            region.srcOffsets(0).set(desc.getSrcX0(), desc.getSrcY0(), desc.getSrcZ0());
            region.srcOffsets(1).set(desc.getSrcX1(), desc.getSrcY1(), desc.getSrcZ1());

            region.dstSubresource()
                .set(aspectMask, dstMipLevel, dstLayer, layerCount);
            region.dstOffsets(0).set(desc.getDstX0(), desc.getDstY0(), desc.getDstZ0());
            region.dstOffsets(1).set(desc.getDstX1(), desc.getDstY1(), desc.getDstZ1());

            // The filter is converted from the descriptor through VulkanEnums.
            VK10.vkCmdBlitImage(
                commandBuffer,
                srcImage.getVkImage(),
                VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL,
                dstImage.getVkImage(),
                VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                region,
                VulkanEnums.toTextureFilter(desc.getFilter())
            );

            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.newLayout(srcImage.getRestLayout());
            memoryBarrier.image(srcImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, srcMipLevel, 1, srcLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(1);
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_PIPELINE_STAGE_2_ALL_TRANSFER_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT
                | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
            memoryBarrier.newLayout(dstImage.getRestLayout());
            memoryBarrier.image(dstImage.getVkImage());
            memoryBarrier.subresourceRange()
                .set(aspectMask, dstMipLevel, 1, dstLayer, layerCount);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.position(2);
            memoryBarrier.flip();
            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

            // Both images are tracked at their rest layouts, matching the barriers just recorded.
            srcImage.setCurrentLayout(srcImage.getRestLayout());
            dstImage.setCurrentLayout(dstImage.getRestLayout());
        }
        return this.takeFuture();
    }

    /**
     * Rebuilds every mip level of the texture from level 0 and then moves all levels and layers to
     * the rest layout.
     */
    @Override
    public TransferFuture createView(RhiTexture texture) {
        VulkanImage2 tex = (VulkanImage2) texture;
        TextureDesc desc = tex.getDescriptor();

        int mips = desc.getMipLevels();
        // With zero or one level there is nothing to generate, so no command buffer is touched and
        // a completed future is returned.
        if (mips <= 1) {
            return TransferFuture.COMPLETED;
        }

        long vkImage = tex.getVkImage();
        int layers = desc.getArrayLayers();

        int optimalLayout = tex.getRestLayout();
        // All levels are assumed to be in the tracked current layout. ALL_COMMANDS is used as the
        // source stage because the work that last touched the image is not known here.
        this.generateMips(tex, VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT, tex.getCurrentLayout());

        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();

            depInfo.pImageMemoryBarriers(memoryBarrier);
            // generateMips leaves every level in TRANSFER_SRC, so one barrier over all levels and
            // layers takes the whole image to its rest layout.
            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.srcAccessMask(VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_TRANSFER_READ_BIT
                | VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT);
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);
            memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.newLayout(optimalLayout);
            memoryBarrier.image(vkImage);

            memoryBarrier.subresourceRange()
                .set(tex.getAspectMask(), 0, mips, 0, layers);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
        tex.setCurrentLayout(optimalLayout);

        return this.takeFuture();
    }

    /**
     * Fills levels 1 to mips-1 by blitting each from the level above with linear filtering. Every
     * level must start in srcLayout, whose last accesses happened in stageMask, and every level
     * ends in TRANSFER_SRC_OPTIMAL. The tracked layout is not changed here; callers set it
     * afterwards.
     */
    private void generateMips(VulkanImage2 texture, long stageMask, int srcLayout) {
        TextureDesc desc = texture.getDescriptor();
        int mips = desc.getMipLevels();
        long vkImage = texture.getVkImage();
        int aspectMask = texture.getAspectMask();
        int layers = desc.getArrayLayers();
        int baseW = desc.getWidth();
        int baseH = desc.getHeight();
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();
            // One barrier element is reused for every transition below, so depInfo is pointed at
            // it only once.
            depInfo.pImageMemoryBarriers(memoryBarrier);

            memoryBarrier.srcStageMask(stageMask);
            memoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT
                    | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );
            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
            memoryBarrier.dstAccessMask(
                VK10.VK_ACCESS_TRANSFER_READ_BIT
            );
            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);
            memoryBarrier.oldLayout(srcLayout);
            memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
            memoryBarrier.image(vkImage);
            // Level 0 across all layers becomes the first blit source.
            memoryBarrier.subresourceRange()
                .set(aspectMask, 0, 1, 0, layers);

            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

            VkImageBlit.Buffer imageBlit = VkImageBlit.calloc(1, stack);
            // The minimum corners stay at the origin for every level, so they are set once outside
            // the loop.
            imageBlit.srcOffsets(0).set(0, 0, 0);
            imageBlit.dstOffsets(0).set(0, 0, 0);

            // each level is blitted from the one above it, which is then left as a transfer source
            for (int dstLevel = 1; dstLevel < mips; dstLevel++) {
                int srcLevel = dstLevel - 1;

                imageBlit.srcSubresource()
                    .set(aspectMask, srcLevel, 0, layers);
                // Sizes halve per level with a floor of 1. For example, a 100x60 base gives 50x30
                // at level 1, 25x15 at level 2, 12x7 at level 3, and 1x1 at level 6, where 60 >> 6
                // is 0. Depth is fixed at 1.
                imageBlit.srcOffsets(1).set(Math.max(1, baseW >> srcLevel), Math.max(1, baseH >> srcLevel), 1);

                imageBlit.dstSubresource()
                    .set(aspectMask, dstLevel, 0, layers);
                imageBlit.dstOffsets(1).set(Math.max(1, baseW >> dstLevel), Math.max(1, baseH >> dstLevel), 1);

                // The destination level moves from srcLayout to TRANSFER_DST just before it is
                // written.
                memoryBarrier.srcStageMask(stageMask);
                memoryBarrier.srcAccessMask(
                    VK13.VK_ACCESS_2_MEMORY_READ_BIT
                        | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
                );
                memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
                memoryBarrier.dstAccessMask(
                    VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT
                );
                memoryBarrier.srcQueueFamilyIndex(~0);
                memoryBarrier.dstQueueFamilyIndex(~0);

                memoryBarrier.oldLayout(srcLayout);
                memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
                memoryBarrier.image(vkImage);
                memoryBarrier.subresourceRange()
                    .set(aspectMask, dstLevel, 1, 0, layers);

                Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

                VK10.vkCmdBlitImage(commandBuffer,
                    vkImage, VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL,
                    vkImage, VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                    imageBlit,
                    VK10.VK_FILTER_LINEAR
                );
                // After the blit, the level becomes TRANSFER_SRC so that it can be read as the
                // next iteration's source. This also leaves it in the layout callers expect at the
                // end.
                memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
                memoryBarrier.srcAccessMask(
                    VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT
                );
                memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_BLIT_BIT);
                memoryBarrier.dstAccessMask(
                    VK10.VK_ACCESS_TRANSFER_READ_BIT
                );
                memoryBarrier.srcQueueFamilyIndex(~0);
                memoryBarrier.dstQueueFamilyIndex(~0);
                memoryBarrier.oldLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
                memoryBarrier.newLayout(VK13.VK_IMAGE_LAYOUT_TRANSFER_SRC_OPTIMAL);
                memoryBarrier.image(vkImage);
                memoryBarrier.subresourceRange()
                    .set(aspectMask, dstLevel, 1, 0, layers);
                Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
            }
        }
    }

    /**
     * Moves the whole image, every level and layer, from its tracked layout to its rest layout
     * with a full barrier on both sides. Unlike the create methods, it returns no future.
     */
    public void transitionToRestLayout(RhiTexture texture) {
        VulkanImage2 tex = (VulkanImage2) texture;
        int optimalLayout = tex.getRestLayout();

        // When the image is already at rest, nothing is recorded and no command buffer is started.
        if (tex.getCurrentLayout() == optimalLayout) {
            return;
        }
        TextureDesc desc = tex.getDescriptor();
        VkCommandBuffer commandBuffer = this.getOrCreateCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(1, stack)
                .sType$Default();
            VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack).sType$Default();
            depInfo.pImageMemoryBarriers(memoryBarrier);

            memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.srcAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT
                    | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );

            memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
            memoryBarrier.dstAccessMask(
                VK13.VK_ACCESS_2_MEMORY_READ_BIT
                    | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT
            );

            memoryBarrier.srcQueueFamilyIndex(~0);
            memoryBarrier.dstQueueFamilyIndex(~0);

            memoryBarrier.oldLayout(tex.getCurrentLayout());
            memoryBarrier.newLayout(optimalLayout);
            memoryBarrier.image(tex.getVkImage());

            memoryBarrier.subresourceRange().set(
                tex.getAspectMask(),
                0, desc.getMipLevels(),
                0, desc.getArrayLayers()
            );
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
        tex.setCurrentLayout(optimalLayout);
    }

    /**
     * In pool mode, ends the batched buffer and keeps a fence for it in pendingFuture. Clearing
     * both fields makes the next recording start a fresh buffer from the ring's current pool. In
     * inline mode both fields stay null, so this does nothing.
     */
    @Override
    public void submit() {
        VkCommandPool pool = this.activePool;
        if (this.activeCommandBuffer != null && pool != null) {
            this.pendingFuture = pool.createFence();
            pool.endCommandBuffer(this.activeCommandBuffer);
            this.activeCommandBuffer = null;
            this.activePool = null;
        }
    }

    /**
     * Calls submit first so a buffer still being recorded gets its fence. It then waits on the
     * pending future and clears it, so a second finish returns at once.
     */
    @Override
    public void finish() {
        this.submit();
        if (this.pendingFuture != null) {
            this.pendingFuture.join();
            this.pendingFuture = null;
        }
    }

    /**
     * Releases nothing; the ring, queue and allocator given to the constructor are left untouched.
     */
    @Override
    public void dispose() {
    }

}
