/*
 * Records GPU commands for the Vulkan backend into the driver's primary command buffer and keeps
 * the shared device objects that render passes need. It holds at most one active render pass:
 * createRenderPass builds a new VkRhiRenderPass with the current descriptor pool and the optional
 * profiler, which exists only when driver debugging is on. writeBuffer clears texture views
 * outside any pass. It moves each image to a clearable layout with a barrier, clears it either
 * with a dynamic-rendering clear inside a viewport rectangle or with whole-subresource transfer
 * clears, then moves it back to its rest layout. Render-target-only textures are sent to the
 * viewport path by filterTransferTextures.
 */
package net.selvotro.feather;

import static org.lwjgl.vulkan.VK10.VK_ATTACHMENT_LOAD_OP_LOAD;
import static org.lwjgl.vulkan.VK10.VK_ATTACHMENT_STORE_OP_STORE;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_ASPECT_COLOR_BIT;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_ASPECT_DEPTH_BIT;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL;
import static org.lwjgl.vulkan.VK10.VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL;
import static org.lwjgl.vulkan.VK10.VK_QUEUE_FAMILY_IGNORED;
import static org.lwjgl.vulkan.VK13.VK_ACCESS_2_MEMORY_READ_BIT;
import static org.lwjgl.vulkan.VK13.VK_ACCESS_2_MEMORY_WRITE_BIT;
import static org.lwjgl.vulkan.VK13.VK_ACCESS_2_TRANSFER_WRITE_BIT;
import static org.lwjgl.vulkan.VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT;
import static org.lwjgl.vulkan.VK13.VK_PIPELINE_STAGE_2_CLEAR_BIT;

import java.util.ArrayList;
import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.environment.RhiVulkanDriver;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.KHRDynamicRendering;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkClearAttachment;
import org.lwjgl.vulkan.VkClearColorValue;
import org.lwjgl.vulkan.VkClearDepthStencilValue;
import org.lwjgl.vulkan.VkClearRect;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;
import org.lwjgl.vulkan.VkImageSubresourceRange;
import org.lwjgl.vulkan.VkRect2D;
import org.lwjgl.vulkan.VkRenderingAttachmentInfo;
import org.lwjgl.vulkan.VkRenderingInfo;
import org.lwjgl.vulkan.VkViewport;

@ApiStatus.Internal
@NotNullByDefault
public final class VulkanCommandContext implements CommandEncoder2 {
    private static final RhiAssert assertion = RhiAssert.forName("VkRhiCommandContext");

    private final VkDevice device;
    private final DebugGroups debug;
    private final ObjectRing<DescriptorPool> descriptorPools;
    private final ObjectRing<VkCommandPool> commandPools;
    private final GpuQueue queueSubmission;
    private final RhiVulkanDriver driver;
    /**
     * Last pass handed out; it may already be closed, so callers check isClosed on it rather than
     * relying on null.
     */
    private @Nullable VkRhiRenderPass activePass;
    /**
     * Non-null only when the driver has debug enabled; passed into every new render pass.
     */
    private final @Nullable VulkanDescriptorSetCache profiler;

    VulkanCommandContext(
        VkDevice device, DebugGroups debug,
        ObjectRing<DescriptorPool> descriptorPoolRing,
        ObjectRing<VkCommandPool> commandPool,
        GpuQueue queueSubmission,
        RhiVulkanDriver driver
    ) {
        this.device = device;
        this.debug = debug;
        this.descriptorPools = descriptorPoolRing;
        this.commandPools = commandPool;
        this.queueSubmission = queueSubmission;
        this.driver = driver;
        this.profiler = driver.isDebugEnabled() ? new VulkanDescriptorSetCache(device, queueSubmission) : null;
    }

    public @Nullable VulkanDescriptorSetCache getProfiler() {
        return profiler;
    }

    /**
     * Looked up from the driver on each call rather than stored, so debug groups, barriers and
     * clears all land in whichever buffer the driver currently exposes.
     */
    public VkCommandBuffer getCommandBuffer() {
        return driver.getPrimaryCommandBuffer();
    }

    @Override
    public void submit() {
        queueSubmission.submit();
    }

    @Override
    public void flush() {
    }

    /**
     * Each push opens a labeled debug region in the current command buffer and must be matched by
     * popDebugGroup on the same buffer.
     */
    @Override
    public void pushDebugGroup(String label) {
        debug.beginDebugGroup(getCommandBuffer(), label);
    }

    @Override
    public void pushDebugGroup(Supplier<String> label) {
        debug.beginDebugGroup(getCommandBuffer(), label);
    }

    @Override
    public void popDebugGroup() {
        debug.endDebugGroup(getCommandBuffer());
    }

    @Override
    public GpuCommandEncoder2 createRenderPass(
        Framebuffer2 framebuffer,
        ClearStates.@Nullable Color2 colorClear,
        ClearStates.@Nullable DepthStencil depthClear
    ) {
        // Spreads one clear value to every color buffer: three color buffers give an array of
        // three references to colorClear. A null clear or zero buffers passes a null array,
        // meaning no color clear.
        int colorCount = framebuffer.getColorBufferCount();
        if (colorClear == null || colorCount <= 0) {
            return createRenderPass(framebuffer, (ClearStates.Color2[]) null, depthClear);
        }

        var clears = new ClearStates.Color2[colorCount];
        for (int i = 0; i < colorCount; i++) clears[i] = colorClear;
        return createRenderPass(framebuffer, clears, depthClear);
    }

    @Override
    public GpuCommandEncoder2 createRenderPass(
        @UnknownNullability Framebuffer2 framebuffer,
        ClearStates.@Nullable Color2 @Nullable [] colorClears,
        ClearStates.@Nullable DepthStencil depthClear
    ) {
        if (framebuffer == null) assertion.throwIllegalArgument("framebuffer cannot be null");

        // isClosed is true while the previous pass is still open. The assertion reports this, and
        // if fail returns, the old pass is closed and dropped so that only one pass is active.
        if (isClosed()) {
            assertion.fail("Close the current render pass before starting a new one");
            activePass.close();
            activePass = null;
        }

        // Each pass takes the descriptor pool currently selected in the ring.
        var pass = new VkRhiRenderPass(
            device, debug, driver, descriptorPools.current(), profiler, framebuffer
        );
        // If begin throws, the half-started pass is closed and the error rethrown, and activePass
        // is left as it was.
        try {
            pass.begin(colorClears, depthClear);
        } catch (Throwable t) {
            pass.close();
            throw t;
        }

        return activePass = pass;
    }

    @Override
    public boolean isClosed() {
        // True only while a pass exists and is still open, which is the case createRenderPass
        // treats as an error.
        return activePass != null && !activePass.isClosed();
    }

    @Nullable
    @Override
    public GpuCommandEncoder2 getCurrentPass() {
        return (activePass == null || activePass.isClosed()) ? null : activePass;
    }

    @Override
    public GpuCommandEncoder2 getLastPass() {
        // Unlike getCurrentPass, which returns null, this reports an illegal state through the
        // assertion when no open pass exists.
        if (activePass == null || activePass.isClosed()) {
            assertion.throwIllegalState("No active pass");
        }
        return activePass;
    }

    // Forwards the host's pass state to the active pass, if there is one.
    public boolean endActivePass(boolean hostEndsBuffer) {
        // Returns false when no pass was ever created; otherwise the pass decides from the flag
        // and its result is returned.
        return activePass != null && activePass.syncWithHost(hostEndsBuffer);
    }

    @Override
    public void writeBuffer(
        @UnknownNullability RhiTextureClearDesc desc,
        @Nullable TextureView2 @UnknownNullability ... textures
    ) {
        // Any active pass is synced with hostEndsBuffer false before clear commands are recorded,
        // and the host's pass must also be closed, because transfer clears and
        // vkCmdBeginRenderingKHR cannot be recorded inside an open render pass instance.
        endActivePass(false);

        if (driver.isHostPassOpen()) {
            assertion.throwIllegalState("cannot clear textures while the host's render pass is open");
        }

        if (desc == null) assertion.throwIllegalArgument("desc cannot be null");
        if (textures == null) assertion.throwIllegalArgument("textures cannot be null");

        // An invalid description is reported, and the call returns before any command is recorded.
        try {
            desc.validate();
        } catch (ConfigException e) {
            assertion.fail("Failed to clear textures. {}", e.getMessage());
            return;
        }

        if (textures.length == 0) return;

        // Whole-image transfer clears need TRANSFER_DST usage. The filter clears
        // render-target-only views through a recursive viewport clear and returns the rest, which
        // may be none.
        if (!desc.hasViewport()) {
            textures = filterTransferTextures(desc, textures);
            if (textures.length == 0) return;
        }

        final var commandBuffer = getCommandBuffer();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One barrier slot per array entry. LWJGL struct-buffer setters write the element at
            // the current position, which the increment at the end of the loop moves forward, so
            // null views take no slot.
            final var memoryBarrier = VkImageMemoryBarrier2.calloc(textures.length, stack)
                    .sType$Default();
            final var depInfo = VkDependencyInfo.calloc(stack)
                    .sType$Default();

            for (final var texture : textures) {
                if (texture == null) continue;

                final var vkTexture = (VulkanImage2) texture.getTexture();
                final var range = texture.getSubresource();

                memoryBarrier.sType$Default();
                memoryBarrier.srcStageMask(VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
                memoryBarrier.srcAccessMask(
                    VK_ACCESS_2_MEMORY_READ_BIT |
                        VK_ACCESS_2_MEMORY_WRITE_BIT
                );

                // The viewport path renders into the image, so the image moves to the color or
                // depth-stencil attachment layout by format; the transfer path moves it to
                // TRANSFER_DST_OPTIMAL for the clear commands.
                if (desc.hasViewport()) {
                    var color = texture.getFormatInfo().hasColorAspect();
                    memoryBarrier.dstStageMask(color ? 1024 : 768);
                    memoryBarrier.dstAccessMask(color ? 384 : 1536);
                    memoryBarrier.newLayout(color
                            ? VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL
                            : VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL
                    );
                } else {
                    memoryBarrier.dstStageMask(VK_PIPELINE_STAGE_2_CLEAR_BIT);
                    memoryBarrier.dstAccessMask(VK_ACCESS_2_TRANSFER_WRITE_BIT);
                    memoryBarrier.newLayout(VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
                }

                // The old layout comes from the layout tracked on the image, which the return
                // barrier below updates, so successive clears chain correctly.
                memoryBarrier.oldLayout(vkTexture.getCurrentLayout());

                memoryBarrier.srcQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED);
                memoryBarrier.dstQueueFamilyIndex(VK_QUEUE_FAMILY_IGNORED);

                memoryBarrier.image(vkTexture.getVkImage());

                // Only one mip level and one array layer, starting at the view's base, are
                // transitioned and cleared.
                memoryBarrier.subresourceRange()
                    .set(vkTexture.getAspectMask(),
                        range.getBaseMipLevel(), 1,
                        range.getBaseArrayLayer(), 1);

                memoryBarrier.position(memoryBarrier.position() + 1);
            }

            // Every entry was null, so there is nothing to transition or clear.
            if (memoryBarrier.position() == 0) return;

            // flip sets the limit to the filled count and rewinds to 0; for example, three views
            // with one null give a dependency with two barriers.
            memoryBarrier.flip();

            depInfo.pImageMemoryBarriers(memoryBarrier);
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);

            // Clear values are built once. When one is absent, views of that aspect are skipped
            // below but still get the return barrier.
            final var clearColor = desc.getClearColor();
            final VkClearColorValue vkClearColor;
            if (clearColor != null) {
                vkClearColor = VkClearColorValue.calloc(stack);
                vkClearColor.float32(0, clearColor.red)
                    .float32(1, clearColor.green)
                    .float32(2, clearColor.blue)
                    .float32(3, clearColor.alpha);
            } else {
                vkClearColor = null;
            }

            final var clearDepth = desc.getClearDepth();
            final VkClearDepthStencilValue vkClearDepthStencil;
            if (clearDepth != null) {
                vkClearDepthStencil = VkClearDepthStencilValue.calloc(stack);
                vkClearDepthStencil.set(
                    clearDepth.depth, clearDepth.stencil
                );
            } else {
                vkClearDepthStencil = null;
            }

            if (desc.hasViewport()) {
                final var area = VkRect2D.calloc(stack);
                final var scissors = VkRect2D.calloc(1, stack);
                scissors.extent().set(desc.getWidth(), desc.getHeight());

                final var rects = VkClearRect.calloc(1, stack);
                rects.layerCount(1);
                rects.rect().extent().set(desc.getWidth(), desc.getHeight());

                final var renderingInfo = VkRenderingInfo.calloc(stack)
                        .sType$Default()
                        .layerCount(1);

                for (final var texture : textures) {
                    if (texture == null) continue;

                    // LOAD and STORE keep the image contents outside the cleared rectangle.
                    final var attachmentInfo = VkRenderingAttachmentInfo.calloc(1, stack)
                        .sType$Default()
                        .imageView(((TextureView3) texture).getImageViewHandle())
                        .loadOp(VK_ATTACHMENT_LOAD_OP_LOAD)
                        .storeOp(VK_ATTACHMENT_STORE_OP_STORE);

                    area.offset().set(0, 0);
                    area.extent().set(texture.getWidth(), texture.getHeight());
                    renderingInfo.renderArea(area);

                    final var attachments = VkClearAttachment.calloc(1, stack);

                    var format = texture.getFormatInfo();

                    if (format.hasColorAspect()) {
                        // Skipping before vkCmdBeginRenderingKHR means no rendering instance is
                        // opened for a view with nothing to clear.
                        if (vkClearColor == null) continue;

                        attachmentInfo.imageLayout(VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL);
                        renderingInfo.pColorAttachments(attachmentInfo);
                        renderingInfo.pDepthAttachment(null);
                        attachments.aspectMask(VK_IMAGE_ASPECT_COLOR_BIT);
                        attachments.clearValue().color(vkClearColor);
                    } else {
                        if (vkClearDepthStencil == null) continue;

                        attachmentInfo.imageLayout(VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL);
                        renderingInfo.pColorAttachments(null);
                        renderingInfo.pDepthAttachment(attachmentInfo.get(0));
                        attachments.aspectMask(VK_IMAGE_ASPECT_DEPTH_BIT);
                        attachments.clearValue().depthStencil(vkClearDepthStencil);
                    }

                    KHRDynamicRendering.vkCmdBeginRenderingKHR(commandBuffer, renderingInfo);

                    // With compute support and a non-external image, y is measured from the
                    // bottom: a view height of 512, a desc y of 10 and a desc height of 100 give
                    // 512 - 10 - 100 = 402; otherwise desc y is used as is.
                    final int y = driver.supportsCompute() && !texture.getTexture().isExternal()
                        ? texture.getHeight() - desc.getY() - desc.getHeight()
                        : desc.getY();
                    scissors.offset().set(desc.getX(), y);
                    rects.rect().offset().set(desc.getX(), y);

                    // The viewport spans the whole view with a depth range of 0 to 1; the scissor
                    // and clear rect confine the clear to the requested rectangle.
                    var viewport = VkViewport.malloc(1, stack);
                    viewport.get(0).set(
                        0, 0,
                        texture.getWidth(), texture.getHeight(),
                        0, 1
                    );
                    VK10.vkCmdSetViewport(commandBuffer, 0, viewport);
                    VK10.vkCmdSetScissor(commandBuffer, 0, scissors);
                    // The clear rect layer is relative to the view, whose base layer is the single rendered layer.
                    rects.baseArrayLayer(0);
                    VK10.vkCmdClearAttachments(commandBuffer, attachments, rects);

                    KHRDynamicRendering.vkCmdEndRenderingKHR(commandBuffer);
                }
            } else {
                final var subresourceRange = VkImageSubresourceRange.calloc(stack);

                for (final var texture : textures) {
                    if (texture == null) continue;

                    final var vkTexture = (VulkanImage2) texture.getTexture();
                    final var range = texture.getSubresource();

                    subresourceRange.set(vkTexture.getAspectMask(),
                        range.getBaseMipLevel(), 1,
                        range.getBaseArrayLayer(), 1);

                    var format = texture.getFormatInfo();

                    // Color views are cleared only when a clear color is given, and depth or
                    // stencil views only when a depth value is given, both using the same
                    // one-level, one-layer range.
                    if (format.hasColorAspect() && clearColor != null) {
                        VK10.vkCmdClearColorImage(commandBuffer, vkTexture.getVkImage(),
                            VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                            vkClearColor,
                            subresourceRange
                        );
                    }

                    if (format.hasDepthAspect() || format.hasStencilAspect()) {
                        if (clearDepth != null) {
                            VK10.vkCmdClearDepthStencilImage(commandBuffer, vkTexture.getVkImage(),
                                VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL,
                                vkClearDepthStencil,
                                subresourceRange
                            );
                        }
                    }
                }
            }

            // clear rewinds the buffer for the return barriers. Only stages, access masks and
            // layouts are rewritten; sType, image, subresource range and queue family indices stay
            // from the first loop, because both loops skip the same nulls in the same order and so
            // fill the same slots.
            memoryBarrier.clear();
            for (final var texture : textures) {
                if (texture == null) continue;

                final var vkTexture = (VulkanImage2) texture.getTexture();
                int optimalLayout = vkTexture.getRestLayout();

                if (desc.hasViewport()) {
                    var color = texture.getFormatInfo().hasColorAspect();
                    memoryBarrier.srcStageMask(color ? 1024 : 768);
                    memoryBarrier.srcAccessMask(color ? 384 : 1536);
                    memoryBarrier.oldLayout(color
                            ? VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL
                            : VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL
                    );
                } else {
                    memoryBarrier.srcStageMask(VK_PIPELINE_STAGE_2_CLEAR_BIT);
                    memoryBarrier.srcAccessMask(VK_ACCESS_2_TRANSFER_WRITE_BIT);
                    memoryBarrier.oldLayout(VK_IMAGE_LAYOUT_TRANSFER_DST_OPTIMAL);
                }

                memoryBarrier.dstStageMask(VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
                memoryBarrier.dstAccessMask(
                    VK_ACCESS_2_MEMORY_READ_BIT |
                        VK_ACCESS_2_MEMORY_WRITE_BIT
                );
                memoryBarrier.newLayout(optimalLayout);
                memoryBarrier.position(memoryBarrier.position() + 1);
                // Recording the rest layout keeps the next barrier's oldLayout accurate.
                vkTexture.setCurrentLayout(optimalLayout);
            }

            memoryBarrier.flip();
            // depInfo still holds this buffer's address and barrier count from the first barrier,
            // and the return loop fills the same number of slots, so it is reused without being
            // reset.
            Synchronization2Compat.pipelineBarrier(commandBuffer, depInfo);
        }
    }

    private TextureView2 @Nullable [] filterTransferTextures(
        RhiTextureClearDesc desc,
        @Nullable TextureView2 @Nullable [] textures
    ) {
        // Fast path: when every non-null view has TRANSFER_DST, the original array is returned
        // unchanged, nulls included.
        boolean allTransfer = true;
        for (var texture : textures) {
            if (texture != null && !hasUsage(texture, TextureUsage.TRANSFER_DST)) {
                allTransfer = false;
                break;
            }
        }

        if (allTransfer) return textures;

        // Otherwise nulls are dropped. Render-target-only views without stencil are cleared right
        // away through a recursive writeBuffer over their whole extent; that call carries a
        // viewport, so it never re-enters this filter. Views with TRANSFER_DST or RENDER_TARGET
        // are kept for the transfer path, and any other view is reported through the assertion.
        var others = new ArrayList<TextureView2>(textures.length);
        for (var texture : textures) {
            if (texture == null) continue;

            if (needsAttachmentClear(texture)) {
                writeBuffer(desc.toBuilder().viewport(
                    0, 0, texture.getWidth(), texture.getHeight()
                ).build(), texture);
            } else if (hasUsage(texture, TextureUsage.TRANSFER_DST)
                    || hasUsage(texture, TextureUsage.RENDER_TARGET))
            {
                others.add(texture);
            } else {
                assertion.fail("cannot clear texture {}: no TRANSFER_DST or attachment usage", texture.getName());
            }
        }

        return others.toArray(new TextureView2[0]);
    }

    /**
     * A color render target without TRANSFER_DST gives true. A render target whose format has a
     * stencil aspect gives false and stays on the transfer path.
     */
    private static boolean needsAttachmentClear(TextureView2 texture) {
        return !hasUsage(texture, TextureUsage.TRANSFER_DST) &&
            hasUsage(texture, TextureUsage.RENDER_TARGET) &&
            !texture.getFormatInfo().hasStencilAspect();
    }

    private static boolean hasUsage(TextureView2 texture, TextureUsage flag) {
        return texture.getTexture().getDescriptor().getUsageFlags().contains(flag);
    }

    @Override
    public TransferFuture getDevice() {
        // Creates a new transfer future from the queue on each call.
        return queueSubmission.createTransferFuture();
    }

    public VkDevice getVkDevice() {
        return device;
    }

    public DebugGroups getDebug() {
        return debug;
    }

    public ObjectRing<DescriptorPool> getDescriptorPools() {
        return descriptorPools;
    }

    public ObjectRing<VkCommandPool> getCommandPools() {
        return commandPools;
    }

    public GpuQueue getQueueSubmission() {
        return queueSubmission;
    }

    public RhiVulkanDriver getDriver() {
        return driver;
    }

    public @Nullable VkRhiRenderPass getActivePass() {
        return activePass;
    }

}
