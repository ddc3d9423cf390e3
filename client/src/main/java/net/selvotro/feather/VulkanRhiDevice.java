/*
 * Creates, tracks and frees Vulkan GPU resources: images, image views, samplers, buffers and
 * graphics pipelines, all allocated through a VMA allocator handle given at construction. It also
 * wraps image and buffer handles made elsewhere. Each created image, view, sampler and buffer
 * registers a teardown with the leak-tracking profile service, and that teardown passes the real
 * destruction to the deletion queue, which also bumps the descriptor set cache generation. Images
 * whose size estimate is below 2 MiB go into per-memory-type pools that are created lazily and
 * shared under a lock. Atomic counters feed the memory report. Two per-frame rings are rotated in
 * endFrame after the submitter flushes, and release closes them and queues pool destruction.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiVulkanDriver;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.vma.Vma;
import org.lwjgl.util.vma.VmaAllocationCreateInfo;
import org.lwjgl.util.vma.VmaAllocationInfo;
import org.lwjgl.util.vma.VmaBudget;
import org.lwjgl.util.vma.VmaPoolCreateInfo;
import org.lwjgl.util.vma.VmaStatistics;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkBufferCreateInfo;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkGraphicsPipelineCreateInfo;
import org.lwjgl.vulkan.VkImageCreateInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;
import org.lwjgl.vulkan.VkImageSubresourceRange;
import org.lwjgl.vulkan.VkImageViewCreateInfo;
import org.lwjgl.vulkan.VkPhysicalDeviceMemoryProperties;
import org.lwjgl.vulkan.VkPipelineColorBlendAttachmentState;
import org.lwjgl.vulkan.VkPipelineColorBlendStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDepthStencilStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineDynamicStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineInputAssemblyStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineMultisampleStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineRasterizationStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineRenderingCreateInfoKHR;
import org.lwjgl.vulkan.VkPipelineShaderStageCreateInfo;
import org.lwjgl.vulkan.VkPipelineVertexInputStateCreateInfo;
import org.lwjgl.vulkan.VkPipelineViewportStateCreateInfo;
import org.lwjgl.vulkan.VkSamplerCreateInfo;
import org.lwjgl.vulkan.VkStencilOpState;
import org.lwjgl.vulkan.VkVertexInputAttributeDescription;
import org.lwjgl.vulkan.VkVertexInputBindingDescription;

@NotNullByDefault
public final class VulkanRhiDevice implements GpuDevice2 {

    /**
     * A fixed 1x1 descriptor that wrapExternalTextureHandle uses when the caller gives none, so
     * such a wrapper reports 1x1 whatever the real image size is.
     */
    private static final TextureDesc externalTextureDesc = TextureDesc.builder()
            .width(1)
            .height(1)
            .build();

    /**
     * A plain 2D view descriptor that bindRange attaches when the caller passes only a view
     * handle.
     */
    private static final TextureViewDesc defaultViewDesc = TextureViewDesc.builder()
            .type(ImageTargetType.TYPE_2D)
            .build();
    /**
     * Resolved once when the class loads and shared by every instance; this is what lets
     * checkResult and the static pipeline builders report errors without an instance.
     */
    private static final RhiVulkanDriver driver = ServiceProvider.requireService(RhiVulkanDriver.class);
    private final VkDevice device;
    /**
     * The VMA allocator handle used in every Vma call here; this class never destroys it, and
     * release frees only the pools it made.
     */
    private final long allocator;
    private final DeviceLimits capabilities;
    private final ProfileService resourceLeakManager;
    /**
     * One DescriptorPool per frame in flight, built in the constructor; endFrame advances it and
     * release closes it first.
     */
    private final ObjectRing<DescriptorPool> perFrameCommandPools;
    private final BufferAllocator bufferAllocator;
    private final GpuQueue deletionQueue;
    /**
     * One VkCommandPool per frame in flight, each built with the debug namer and deletion queue;
     * the same ring is shared by the transfer recorder and the command submitter.
     */
    private final ObjectRing<VkCommandPool> perFrameDescriptorPools;
    private final VulkanCommandContext transferRecorder;
    private final DebugGroups debugNamer;
    private final TransferCommandRecorder commandSubmitter;

    /**
     * 2 MiB (2,097,152 bytes), compared with the sizeInBytes estimate and not the real allocation
     * size; a 1024x512 four-byte texture without mips estimates exactly 2,097,152 and so gets
     * dedicated memory.
     */
    static final long DEDICATED_THRESHOLD = 2 * 1024 * 1024;
    /**
     * The block size for each lazily created pool; with minBlockCount 0, a pool holds no memory
     * until its first image is placed in it.
     */
    static final long POOL_BLOCK_SIZE = 16 * 1024 * 1024;
    /**
     * Maps a memory type index to its pool handle. A failed pool creation is stored as
     * VK_NULL_HANDLE, so that type is not retried. Every access locks on the map itself.
     */
    private final Int2LongOpenHashMap poolsByMemoryType = new Int2LongOpenHashMap();
    /**
     * Byte counters hold the sizes VMA actually returned, not the estimates; each is added when an
     * image is made and subtracted by that image's deferred destroy task.
     */
    private final AtomicLong dedicatedBytes = new AtomicLong();
    private final AtomicLong pooledBytes = new AtomicLong();
    private final AtomicLong minecraftBytes = new AtomicLong();
    /**
     * Counts live dedicated images; it goes up for each non-negative tracked size and down for
     * each negative one.
     */
    private final AtomicInteger dedicatedCount = new AtomicInteger();

    /**
     * Reached only through create. Assignment order matters: debugNamer and deletionQueue are set
     * before the second ring is built because its factory lambda reads them, and both rings exist
     * before the transfer recorder and submitter take them.
     */
    private VulkanRhiDevice(VkDevice device, long allocator, DeviceLimits capabilities) {
        this.device = device;
        this.allocator = allocator;
        this.capabilities = capabilities;
        this.resourceLeakManager = ProfileService.createDefault();
        // Sets a global switch that decides how Synchronization2Compat.pipelineBarrier records
        // barriers, including the layout transition in createTexture, so it is set before any
        // texture can be made.
        Synchronization2Compat.setSupported(driver.usesFrameSync());
        // Sizes both rings, so each frame in flight gets its own descriptor pool and command pool.
        int framesInFlight = driver.getFramesInFlight();
        this.perFrameCommandPools = new ObjectRing<>(
                () -> DescriptorPool.createDefault(device),
                DescriptorPool[]::new,
                framesInFlight
        );
        this.debugNamer = driver.getCapabilities();
        this.bufferAllocator = driver.createRenderContext();
        this.deletionQueue = driver.getPrimaryResourceProvider();
        this.perFrameDescriptorPools = new ObjectRing<>(
                () -> VkCommandPool.create(device, debugNamer, deletionQueue),
                VkCommandPool[]::new,
                framesInFlight
        );
        this.transferRecorder = new VulkanCommandContext(device, debugNamer,
                perFrameCommandPools, perFrameDescriptorPools, deletionQueue, driver);
        // Stays null unless the driver reports debug-marker support. Otherwise the supplier first
        // ends any pass open on the transfer recorder and then hands out the driver's primary
        // command buffer.
        Supplier<VkCommandBuffer> inlineTransfers = null;
        if (driver.supportsDebugMarkers()) {
            inlineTransfers = () -> {
                transferRecorder.endActivePass(false);
                return driver.getPrimaryCommandBuffer();
            };
        }
        this.commandSubmitter = new TransferCommandRecorder(perFrameDescriptorPools,
                deletionQueue, bufferAllocator, inlineTransfers);
    }

    /**
     * Reads device limits from the device's physical device and builds the instance; the
     * constructor is private, so this is the only entry point.
     */
    public static VulkanRhiDevice create(
            VkDevice device,
            long allocator
    ) {
        final DeviceLimits capabilities = new DeviceLimits(device.getPhysicalDevice());

        return new VulkanRhiDevice(device, allocator, capabilities);
    }

    public VkDevice getDevice() {
        return device;
    }

    /**
     * Always returns the Vulkan backend constant; it reads no state.
     */
    @Override
    public RenderBackend2 getSamplerCache() {
        return RenderBackend2.VULKAN;
    }


    @Contract("_,_,_,_,_,_,_->new")
    private VulkanImage2 createTextureWrapper(String name, TextureDesc desc,
                                              Switchable resourceReference,
                                              long vkImage, int aspectMask,
                                              int optimalLayout, int currentLayout) {
        VulkanImage2 texture = new VulkanImage2(name, desc,
                resourceReference, vkImage, aspectMask, optimalLayout, currentLayout);
        TextureViewDesc defaultView = desc.createViewInfo();
        TextureView3 view = createTextureView(texture, defaultView);
        texture.setView(view);
        return texture;
    }

    /**
     * Estimates size as texels times bytes per pixel; depth, layers, samples and bytes per pixel
     * count as at least 1, and the long cast keeps width times height from overflowing int.
     * Example: 512x512 with mips gives 262,144 * 4 / 3 = 349,525 texels, times 4 bytes =
     * 1,398,100, which is below the threshold and so pooled.
     */
    static long sizeInBytes(TextureDesc desc) {
        long texels = desc.getWidth() * (long) desc.getHeight()
                * Math.max(1, desc.getDepth()) * Math.max(1, desc.getArrayLayers())
                * Math.max(1, desc.getSamples());
        // Any mip count above one gets the same factor, whether the chain is full or not.
        if (desc.getMipLevels() > 1) {
            // a full mip chain adds about a third
            texels = texels * 4 / 3;
        }
        return texels * Math.max(1, desc.getFormat().getBytesPerPixel());
    }

    /**
     * The sign of bytes picks the direction. A deferred destroy passes the negated size with the
     * same two flags, so it undoes the same counter. Example: a dedicated image of 4,194,304 bytes
     * adds 1 to the count and 4,194,304 to the bytes, and its destroy subtracts both. A size of
     * zero still counts as plus one.
     */
    private void trackAllocation(boolean dedicated, boolean pooled, long bytes) {
        if (dedicated) {
            dedicatedBytes.addAndGet(bytes);
            dedicatedCount.addAndGet(bytes >= 0 ? 1 : -1);
        } else if (pooled) {
            pooledBytes.addAndGet(bytes);
        } else {
            minecraftBytes.addAndGet(bytes);
        }
    }

    /**
     * Returns the pool for the memory type VMA would pick for this image, creating it on first
     * use. It returns VK_NULL_HANDLE if no type matches or pool creation failed, and createTexture
     * then leaves the allocation to VMA's default placement.
     */
    private long findPoolForImage(VkImageCreateInfo image,
                                  VmaAllocationCreateInfo allocation, MemoryStack stack) {
        IntBuffer typeIndex = stack.mallocInt(1);
        int status = Vma.vmaFindMemoryTypeIndexForImageInfo(
                allocator, image, allocation, typeIndex
        );
        if (status != VK10.VK_SUCCESS) {
            return VK10.VK_NULL_HANDLE;
        }

        int type = typeIndex.get(0);
        // The lookup and the creation happen under one lock, so two threads asking for the same
        // type cannot both create a pool.
        synchronized (poolsByMemoryType) {
            if (poolsByMemoryType.containsKey(type)) {
                return poolsByMemoryType.get(type);
            }

            VmaPoolCreateInfo info = VmaPoolCreateInfo.calloc(stack)
                    .memoryTypeIndex(type)
                    .blockSize(POOL_BLOCK_SIZE)
                    .minBlockCount(0);
            PointerBuffer pool = stack.mallocPointer(1);
            // On failure VK_NULL_HANDLE is cached in the map, so later images of this type skip
            // the pool without another creation attempt.
            long created = Vma.vmaCreatePool(allocator, info, pool) == VK10.VK_SUCCESS ? pool.get(0) : VK10.VK_NULL_HANDLE;

            poolsByMemoryType.put(type, created);
            return created;
        }
    }

    /**
     * Each byte count is shifted right by 20, giving whole MiB rounded down; for example,
     * 3,145,727 bytes prints as 2 MB. Pool block totals are summed under the map lock, skipping
     * null entries left by failed pool creations.
     */
    public String getMemoryReport() {
        StringBuilder out = new StringBuilder();
        out.append("Wish textures: dedicated ").append(dedicatedCount.get()).append(" = ")
                .append(dedicatedBytes.get() >> 20).append(" MB, small pools ")
                .append(pooledBytes.get() >> 20).append(" MB");

        try (MemoryStack stack = MemoryStack.stackPush()) {
            long blocks = 0;
            synchronized (poolsByMemoryType) {
                for (long pool : poolsByMemoryType.values()) {
                    if (pool == VK10.VK_NULL_HANDLE) {
                        continue;
                    }

                    VmaStatistics statistics = VmaStatistics.calloc(stack);
                    Vma.vmaGetPoolStatistics(allocator, pool, statistics);
                    // blockBytes is the memory the pool has reserved, which can exceed the bytes
                    // its images actually use.
                    blocks += statistics.blockBytes();

                }
            }

            out.append(" in ").append(blocks >> 20).append(" MB of blocks");
        }

        out.append(", in Minecraft's blocks ").append(minecraftBytes.get() >> 20).append(" MB");
        return out.toString();
    }

    /**
     * Prints, for each heap the device reports, block and allocation counts and sizes plus current
     * usage against the VMA budget, all in whole MiB, with "; " between heaps.
     */
    public String getHeapReport() {
        StringBuilder out = new StringBuilder();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            PointerBuffer properties = stack.mallocPointer(1);
            Vma.vmaGetMemoryProperties(allocator, properties);
            // The heap count comes from the device memory properties that VMA returns through a
            // pointer, so the loop reads only budgets VMA filled.
            int heaps = VkPhysicalDeviceMemoryProperties.create(properties.get(0)).memoryHeapCount();

            // Sixteen entries cover Vulkan's maximum number of memory heaps, which is the size
            // vmaGetHeapBudgets may write.
            VmaBudget.Buffer budgets = VmaBudget.calloc(16, stack);
            Vma.vmaGetHeapBudgets(allocator, budgets);

            for (int heap = 0; heap < heaps; heap++) {
                VmaBudget budget = budgets.get(heap);
                if (heap > 0) {
                    out.append("; ");
                }

                out.append("heap ").append(heap)
                        .append(": blocks ").append(budget.statistics().blockCount())
                        .append(" = ").append(budget.statistics().blockBytes() >> 20).append(" MB")
                        .append(", allocations ").append(budget.statistics().allocationCount())
                        .append(" = ").append(budget.statistics().allocationBytes() >> 20).append(" MB")
                        .append(", usage ").append(budget.usage() >> 20)
                        .append(" MB of ").append(budget.budget() >> 20).append(" MB");
            }
        }

        return out.toString();
    }

    /**
     * Fills the image create info from the descriptor, chooses dedicated or pooled memory, creates
     * the image through VMA and records its actual size. It then registers the deferred teardown
     * and wraps the image together with a default view. Render targets and pre-initialized images
     * are also moved from UNDEFINED to their rest layout.
     */
    public VulkanImage2 createTexture(String name,
                                      TextureDesc desc) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final VkImageCreateInfo imageCreateInfo = VkImageCreateInfo.calloc(stack).sType$Default();
            // MUTABLE_FORMAT is always set, so views made later by createTextureView may use a
            // format resolved from the view descriptor instead of the image's own format.
            imageCreateInfo.flags(VK10.VK_IMAGE_CREATE_MUTABLE_FORMAT_BIT
                    | VulkanEnums.toImageCreateFlags(desc.getUsageFlags()));
            imageCreateInfo.imageType(VulkanEnums.toImageDimension(desc.getDimension()));
            imageCreateInfo.format(VulkanEnums.toVkFormat(desc.getFormat()));
            imageCreateInfo.extent().set(desc.getWidth(), desc.getHeight(), desc.getDepth());
            imageCreateInfo.mipLevels(desc.getMipLevels());
            imageCreateInfo.arrayLayers(desc.getArrayLayers());
            imageCreateInfo.samples(VulkanEnums.toSampleCountFlag(desc.getSamples()));
            imageCreateInfo.tiling(VK10.VK_IMAGE_TILING_OPTIMAL);
            imageCreateInfo.usage(VulkanEnums.toImageUsageFlags(desc.getUsageFlags(), desc.getFormat()));
            imageCreateInfo.sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE);
            imageCreateInfo.initialLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED);

            VmaAllocationCreateInfo allocationCreateInfo = VmaAllocationCreateInfo.calloc(stack);
            allocationCreateInfo.usage(Vma.VMA_MEMORY_USAGE_AUTO_PREFER_DEVICE);
            // The choice rests on the estimate, so the real allocation can be slightly above or
            // below 2 MiB.
            boolean dedicated = sizeInBytes(desc) >= DEDICATED_THRESHOLD;
            if (dedicated) {
                allocationCreateInfo.flags(Vma.VMA_ALLOCATION_CREATE_DEDICATED_MEMORY_BIT);
            } else {
                // When no pool is found the pool field keeps its zeroed value, which is how pooled
                // is derived below.
                long pool = findPoolForImage(imageCreateInfo, allocationCreateInfo, stack);
                if (pool != VK10.VK_NULL_HANDLE) {
                    allocationCreateInfo.pool(pool);
                }
            }

            final LongBuffer imageHandlePtr = stack.mallocLong(1);
            final PointerBuffer allocationHandlePtr = stack.mallocPointer(1);
            final VmaAllocationInfo allocationInfo = VmaAllocationInfo.calloc(stack);
            // The result goes through checkResult before any handle is read from the output
            // buffers.
            checkResult(
                    device,
                    Vma.vmaCreateImage(allocator, imageCreateInfo, allocationCreateInfo, imageHandlePtr, allocationHandlePtr, allocationInfo),
                    "Failed to create image"
            );

            final long vkImage = imageHandlePtr.get(0);
            final long vmaAllocation = allocationHandlePtr.get(0);
            final long allocatedBytes = allocationInfo.size();
            // An image that asked for a pool but got none is counted under the third counter, not
            // as pooled.
            boolean pooled = !dedicated && allocationCreateInfo.pool() != VK10.VK_NULL_HANDLE;
            trackAllocation(dedicated, pooled, allocatedBytes);
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_IMAGE, vkImage, name);
            // The teardown only queues work. The queued task frees the image and its memory
            // together, bumps the descriptor set cache generation, and reverses the counters with
            // the flags captured here.
            final Switchable resourceReference = resourceLeakManager.submit(
                    () -> deletionQueue.destroy(() -> {
                        Vma.vmaDestroyImage(allocator, vkImage, vmaAllocation);
                        VulkanDescriptorSetCache.incrementGeneration();
                        trackAllocation(dedicated, pooled, -allocatedBytes);
                    }),
                    String.format("VkRhiTexture{%s}", name)
            );
            int aspectMask = VulkanEnums.toAspectFlags(desc.getFormat());
            // The wrapper starts in UNDEFINED; its rest layout comes from the usage flags and
            // format.
            VulkanImage2 texture = createTextureWrapper(name, desc, resourceReference,
                    vkImage, aspectMask, VulkanEnums.toImageLayout(desc.getUsageFlags(), desc.getFormat()),
                    VK10.VK_IMAGE_LAYOUT_UNDEFINED);
            // Only pre-initialized images and render targets are transitioned here; other images
            // stay in UNDEFINED until their first use changes them.
            if (desc.isPreInitialized() || desc.getUsageFlags().contains(TextureUsage.RENDER_TARGET)) {
                // Any open pass is ended first so the barrier is recorded outside of rendering on
                // the primary command buffer.
                transferRecorder.endActivePass(false);
                int optimalLayout = texture.getRestLayout();

                VkImageMemoryBarrier2.Buffer memoryBarrier = VkImageMemoryBarrier2.calloc(1, stack).sType$Default();
                VkDependencyInfo depInfo = VkDependencyInfo.calloc(stack)
                        .pImageMemoryBarriers(memoryBarrier).sType$Default();
                // Source access is 0 because leaving UNDEFINED keeps no earlier contents;
                // all-command stages on both sides order the transition against everything around
                // it.
                memoryBarrier.srcStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
                memoryBarrier.srcAccessMask(0);
                memoryBarrier.dstStageMask(VK13.VK_PIPELINE_STAGE_2_ALL_COMMANDS_BIT);
                memoryBarrier.dstAccessMask(VK13.VK_ACCESS_2_MEMORY_READ_BIT | VK13.VK_ACCESS_2_MEMORY_WRITE_BIT);
                memoryBarrier.oldLayout(VK10.VK_IMAGE_LAYOUT_UNDEFINED);
                memoryBarrier.newLayout(optimalLayout);
                memoryBarrier.image(vkImage);
                // The range covers every mip level and array layer, so the whole image reaches the
                // rest layout at once.
                memoryBarrier.subresourceRange().set(VulkanEnums.toAspectFlags(desc.getFormat()),
                        0, desc.getMipLevels(), 0, desc.getArrayLayers());
                memoryBarrier.srcQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED);
                memoryBarrier.dstQueueFamilyIndex(VK10.VK_QUEUE_FAMILY_IGNORED);

                Synchronization2Compat.pipelineBarrier(driver.getPrimaryCommandBuffer(), depInfo);
                // Records the new layout so later transitions start from it and not from
                // UNDEFINED.
                texture.setCurrentLayout(optimalLayout);
            }
            return texture;
        }
    }


    /**
     * Works only on textures made by this device, because of the cast to VulkanImage2. The format
     * and the subresource range come from the view descriptor; when the range resolves to null,
     * the view spans every mip and layer. The view counter is raised only after creation succeeds.
     */
    @SuppressWarnings("resource")
    public TextureView3 createTextureView(RhiTexture texture, TextureViewDesc desc) {
        final VulkanImage2 vkTexture = (VulkanImage2) texture;
        final RhiTexture.ViewCounter refCounter = vkTexture.getViewCounter();
        final TextureDesc textureDesc = texture.getDescriptor();
        final SubresourceRange range = desc.resolveSubresourceRange(textureDesc);
        final TextureFormat2 format = desc.resolveFormat(textureDesc);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final VkImageViewCreateInfo imageViewCreateInfo = VkImageViewCreateInfo.calloc(stack).sType$Default();
            imageViewCreateInfo.flags(0);
            imageViewCreateInfo.image(vkTexture.getVkImage());
            imageViewCreateInfo.viewType(VulkanEnums.toImageViewType(desc.getType()));
            imageViewCreateInfo.format(VulkanEnums.toVkFormat(format));
            imageViewCreateInfo.components()
                    .set(
                            VulkanEnums.toComponentSwizzle(desc.getRed()),
                            VulkanEnums.toComponentSwizzle(desc.getGreen()),
                            VulkanEnums.toComponentSwizzle(desc.getBlue()),
                            VulkanEnums.toComponentSwizzle(desc.getAlpha())
                    );
            final VkImageSubresourceRange subresourceRange = imageViewCreateInfo.subresourceRange();
            subresourceRange.aspectMask(vkTexture.getAspectMask());
            if (range != null) {
                subresourceRange.set(
                        vkTexture.getAspectMask(),
                        range.getBaseMipLevel(),
                        range.getMipLevelCount(),
                        range.getBaseArrayLayer(),
                        range.getArrayLayerCount()
                );
            } else {
                subresourceRange.set(
                        vkTexture.getAspectMask(),
                        0,
                        textureDesc.getMipLevels(),
                        0,
                        textureDesc.getArrayLayers()
                );
            }

            final LongBuffer handlePtr = stack.mallocLong(1);
            // A failed vkCreateImageView goes to checkResult before the handle is read or the view
            // counter is touched.
            checkResult(device, VK10.vkCreateImageView(device, imageViewCreateInfo, null, handlePtr), "Failed to create VkImageView");
            final long vkImageView = handlePtr.get(0);
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_IMAGE_VIEW, vkImageView, texture.getName() + " View");
            refCounter.addView();
            // The teardown lowers the view counter immediately but defers the actual
            // vkDestroyImageView, and the descriptor generation bump, to the deletion queue.
            final Switchable resourceReference = resourceLeakManager.submit(
                    () -> {
                        refCounter.removeView();
                        deletionQueue.destroy(() -> {
                            VK10.vkDestroyImageView(device, vkImageView, null);
                            VulkanDescriptorSetCache.incrementGeneration();
                        });
                    },
                    String.format("VkRhiTextureView{%s}", texture.getName())
            );
            return new TextureView3(desc, vkTexture, resourceReference, vkImageView);
        }
    }

    /**
     * The descriptor's key string serves as both the debug name and the leak label. Anisotropy is
     * enabled only above 1.0. A null compare op disables comparison and leaves the op at its
     * zeroed value.
     */
    @SuppressWarnings("resource")
    public VulkanSampler createSampler(SamplerDesc desc) {
        final String name = desc.toKeyString();
        try (MemoryStack stack = MemoryStack.stackPush()) {

            final VkSamplerCreateInfo createInfo = VkSamplerCreateInfo.calloc(stack).sType$Default();
            createInfo.magFilter(VulkanEnums.toTextureFilter(desc.getMagFilter()));
            createInfo.minFilter(VulkanEnums.toTextureFilter(desc.getMinFilter()));
            createInfo.mipmapMode(VulkanEnums.toMipmapMode(desc.getMipmapMode()));
            createInfo.addressModeU(VulkanEnums.toSamplerAddressMode(desc.getAddressModeU()));
            createInfo.addressModeV(VulkanEnums.toSamplerAddressMode(desc.getAddressModeV()));
            createInfo.addressModeW(VulkanEnums.toSamplerAddressMode(desc.getAddressModeW()));
            createInfo.mipLodBias(desc.getMipLodBias());
            createInfo.anisotropyEnable(desc.getMaxAnisotropy() > 1.0f);
            createInfo.maxAnisotropy(desc.getMaxAnisotropy());
            DepthFunction compareOp = desc.getCompareOp();
            createInfo.compareEnable(compareOp != null);
            if (compareOp != null) {
                createInfo.compareOp(VulkanEnums.toCompareOperation(compareOp));
            }
            createInfo.minLod(desc.getMinLod());
            createInfo.maxLod(desc.getMaxLod());
            // Coordinates stay normalized, so sampling uses the 0 to 1 range.
            createInfo.unnormalizedCoordinates(false);

            final LongBuffer pointer = stack.mallocLong(1);
            checkResult(device, VK10.vkCreateSampler(device, createInfo, null, pointer), "Can't create sampler");
            final long vkSampler = pointer.get(0);
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_SAMPLER, vkSampler, name);
            final Switchable resourceReference = resourceLeakManager.submit(
                    () -> deletionQueue.destroy(() -> {
                        VK10.vkDestroySampler(device, vkSampler, null);
                        VulkanDescriptorSetCache.incrementGeneration();
                    }),
                    String.format("VkRhiSampler{%s}", name)
            );
            return new VulkanSampler(name, desc, resourceReference, vkSampler);
        }
    }

    /**
     * Builds an exclusive buffer and picks memory from the descriptor's memory type. GPU_ONLY
     * prefers device memory; any other type requires host-visible, coherent memory.
     * CPU_VISIBLE_READ_WRITE also prefers host-cached memory with random access, while other host
     * types are marked for sequential writes.
     */
    @SuppressWarnings("resource")
    public VkRhiBuffer createBuffer3(String name,
                                     BufferDesc desc) throws ConfigException {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            final VkBufferCreateInfo bufferCreateInfo = VkBufferCreateInfo.calloc(stack).sType$Default();
            bufferCreateInfo.flags(0);
            bufferCreateInfo.size(desc.getSize());
            bufferCreateInfo.usage(VulkanEnums.toBufferUsageFlags(desc.getUsage()));
            bufferCreateInfo.sharingMode(VK10.VK_SHARING_MODE_EXCLUSIVE);
            bufferCreateInfo.pQueueFamilyIndices(null);

            final VmaAllocationCreateInfo allocCreateInfo = VmaAllocationCreateInfo.calloc(stack);
            allocCreateInfo.usage(Vma.VMA_MEMORY_USAGE_AUTO_PREFER_DEVICE);
            // When this device flag is set, host visibility is required even for GPU_ONLY buffers.
            if (capabilities.usesKnownDriverFlag()) {
                allocCreateInfo.requiredFlags(allocCreateInfo.requiredFlags() | VK10.VK_MEMORY_PROPERTY_HOST_VISIBLE_BIT);
            }

            MemoryType memoryType = desc.getMemoryType();
            // Requiring coherent memory means host writes and reads need no explicit flush or
            // invalidate.
            if (memoryType != MemoryType.GPU_ONLY) {
                allocCreateInfo.requiredFlags(
                        allocCreateInfo.requiredFlags()
                                | VK10.VK_MEMORY_PROPERTY_HOST_VISIBLE_BIT
                                | VK10.VK_MEMORY_PROPERTY_HOST_COHERENT_BIT
                );

                if (memoryType == MemoryType.CPU_VISIBLE_READ_WRITE) {
                    // readback buffers: prefer host-cached memory with random host access
                    allocCreateInfo.preferredFlags(allocCreateInfo.preferredFlags()
                            | VK10.VK_MEMORY_PROPERTY_HOST_CACHED_BIT);
                    allocCreateInfo.flags(allocCreateInfo.flags()
                            | Vma.VMA_ALLOCATION_CREATE_HOST_ACCESS_RANDOM_BIT);
                } else {
                    // upload buffers: written sequentially by the host
                    allocCreateInfo.flags(allocCreateInfo.flags()
                            | Vma.VMA_ALLOCATION_CREATE_HOST_ACCESS_SEQUENTIAL_WRITE_BIT);
                }
            }

            // Readback buffers also switch the usage hint to prefer host memory, overriding the
            // device preference set above.
            if (memoryType == MemoryType.CPU_VISIBLE_READ_WRITE) {
                allocCreateInfo.usage(Vma.VMA_MEMORY_USAGE_AUTO_PREFER_HOST);
            }

            final LongBuffer bufferPtr = stack.callocLong(1);
            final PointerBuffer allocPtr = stack.callocPointer(1);
            // No allocation info is requested, so buffer sizes do not enter the memory counters
            // that textures update.
            int result = Vma.vmaCreateBuffer(allocator, bufferCreateInfo, allocCreateInfo, bufferPtr, allocPtr, null);
            checkResult(device, result, "Failed to allocate VkBuffer");
            final long vkBuffer = bufferPtr.get(0);
            final long vmaAllocation = allocPtr.get(0);
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_BUFFER, vkBuffer, name);
            final Switchable resourceReference = resourceLeakManager.submit(
                    () -> deletionQueue.destroy(() -> {
                        Vma.vmaDestroyBuffer(allocator, vkBuffer, vmaAllocation);
                        VulkanDescriptorSetCache.incrementGeneration();
                    }),
                    String.format("VkRhiBuffer.Owned{%s}", name)
            );
            // The allocated buffer is handed the device, the allocator and the allocation, as well
            // as the handle.
            return new VkRhiBuffer.AllocatedBuffer(name, desc, resourceReference, vkBuffer, device, allocator, vmaAllocation);
        }
    }


    /**
     * Creates the buffer and, when data is given, hands the data to the upload queue for the
     * buffer's full view. With null data the buffer is returned with contents never written here.
     */
    @Override
    public GpuBuffer2 createBufferWithData(String s, BufferDesc bufferDesc, @Nullable ByteBuffer byteBuffer) throws ConfigException {
        VkRhiBuffer buffer = createBuffer3(s, bufferDesc);
        if (byteBuffer != null) {
            DebugFlags.getInstance().getUploadQueue().upload(buffer.getFullView(), byteBuffer);
        }
        return buffer;
    }


    /**
     * Makes no GPU object; it attaches the leak manager's current reference instead of registering
     * a teardown.
     */
    public BufferResource createVertexArray(String name,
                                            VertexDeclaration desc) {
        final Switchable resourceReference = resourceLeakManager.current();
        return new BufferResource(name, desc, resourceReference);
    }

    /**
     * Needs a VulkanShaderProgram, because of the cast. The descriptor set layout is built before
     * the pipeline; if pipeline creation or any later step throws, the layout is closed and the
     * same throwable is rethrown. Once the pipeline exists, the layout's lifetime belongs to the
     * queued destroy task.
     */
    @Override
    public ManagedResource2 createPipelineProgram(String name, PipelineDesc desc) throws ConfigException {
        TextureSource shader = desc.getShaderProgram();
        VulkanShaderProgram vkShader = (VulkanShaderProgram) shader;
        DescriptorSetLayout layout = DescriptorSetLayout.create(device, vkShader);
        try {
            final long pipeline = createGraphicsPipeline(device, desc, vkShader, layout.getPipelineLayout());

            ProfileService resourceLeakManager = AbstractGpuResourceFactory.createDefault();
            final Switchable resourceReference = resourceLeakManager.submit(
                    () -> deletionQueue.destroy(() -> {
                        // Try-with-resources closes the layout after the pipeline is destroyed, so
                        // the layout outlives the pipeline that uses it.
                        try (DescriptorSetLayout ignored = layout) {
                            VK10.vkDestroyPipeline(device, pipeline, null);
                        }
                    }),
                    String.format("VkRhiPipeline{%d}", pipeline)
            );

            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_PIPELINE, pipeline, name);
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_PIPELINE_LAYOUT, layout.getPipelineLayout(), name + " Layout");
            debugNamer.setObjectName(device, VK10.VK_OBJECT_TYPE_DESCRIPTOR_SET_LAYOUT, layout.getDescriptorSetLayout(), name + " Descriptor Layout");
            return new VulkanPipeline(desc, resourceReference, layout, pipeline);
        } catch (Throwable throwable) {
            layout.close();
            throw throwable;
        }
    }

    /**
     * Uses dynamic rendering: no render pass, with the attachment formats chained through pNext.
     * Viewport and scissor are dynamic, single sampling is fixed, and every struct lives on one
     * stack frame that is released only after vkCreateGraphicsPipelines returns.
     */
    private static long createGraphicsPipeline(VkDevice device,
                                               PipelineDesc desc,
                                               VulkanShaderProgram shader,
                                               long pipelineLayout) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPipelineShaderStageCreateInfo.Buffer stages = buildShaderStages(stack, shader);

            var vertexInput = buildVertexInputState(stack, desc.getVertexDeclaration().getFormat(), shader);

            var inputAssembly = VkPipelineInputAssemblyStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .topology(VulkanEnums.toPrimitiveTopology(desc.getPrimitiveType()))
                    .primitiveRestartEnable(false);

            // Counts of one with no arrays are valid here because viewport and scissor are
            // supplied as dynamic state at draw time.
            var viewport = VkPipelineViewportStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .viewportCount(1)
                    .scissorCount(1);

            var rasterization = buildRasterizationState(stack, desc.getRasterizationState());

            var multisample = VkPipelineMultisampleStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .rasterizationSamples(VK10.VK_SAMPLE_COUNT_1_BIT)
                    .sampleShadingEnable(false);

            var depthStencil = buildDepthStencilState(stack, desc.getDepthState(), desc.getStencilState(),
                    desc.getDepthAttachment() != null);

            var colorBlend = buildColorBlendState(stack, desc.getColorBlendState(),
                    desc.getColorAttachments().size());

            var dynamic = VkPipelineDynamicStateCreateInfo.calloc(stack)
                    .sType$Default()
                    .pDynamicStates(stack.ints(VK10.VK_DYNAMIC_STATE_VIEWPORT, VK10.VK_DYNAMIC_STATE_SCISSOR));

            var rendering = buildRenderingInfo(stack, desc.getColorAttachments(), desc.getDepthAttachment());

            VkGraphicsPipelineCreateInfo.Buffer pci = VkGraphicsPipelineCreateInfo.calloc(1, stack);
            pci.get(0)
                    .sType$Default()
                    .pNext(rendering.address())
                    .pStages(stages)
                    .pVertexInputState(vertexInput)
                    .pInputAssemblyState(inputAssembly)
                    .pViewportState(viewport)
                    .pRasterizationState(rasterization)
                    .pMultisampleState(multisample)
                    .pDepthStencilState(depthStencil)
                    .pColorBlendState(colorBlend)
                    .pDynamicState(dynamic)
                    .layout(pipelineLayout)
                    .renderPass(VK10.VK_NULL_HANDLE)
                    .subpass(0)
                    .basePipelineHandle(VK10.VK_NULL_HANDLE)
                    .basePipelineIndex(-1);

            LongBuffer out = stack.mallocLong(1);
            checkResult(device, VK10.vkCreateGraphicsPipelines(device, VK10.VK_NULL_HANDLE, pci, null, out),
                    "vkCreateGraphicsPipelines");
            return out.get(0);
        }
    }

    /**
     * One stage entry per shader stage, each with entry point "main".
     */
    private static VkPipelineShaderStageCreateInfo.Buffer buildShaderStages(MemoryStack stack, VulkanShaderProgram shader) {
        int n = shader.getStageCount();
        VkPipelineShaderStageCreateInfo.Buffer stages =
                VkPipelineShaderStageCreateInfo.calloc(n, stack);
        for (int i = 0; i < n; i++) {
            stages.get(i)
                    .sType$Default()
                    .stage(VulkanEnums.toShaderStageFlags(shader.getStage(i)))
                    .module(shader.getShaderModule(i))
                    .pName(stack.UTF8("main"));
        }
        return stages;
    }

    /**
     * Builds one binding per non-null stream and one attribute per layout element. A stream with a
     * positive divisor becomes per-instance; the divisor's value itself is not passed on. The
     * attribute location comes from the shader's reflected name when present, otherwise from the
     * element's own index.
     */
    private static VkPipelineVertexInputStateCreateInfo buildVertexInputState(MemoryStack stack, VertexDeclaration decl, VulkanShaderProgram shader) {
        Map<String, Integer> inputLocations = shader.getVertexInputLocations();

        VertexDeclaration.StreamBinding[] streams = decl.getStreams();
        int totalAttribs = 0;
        for (VertexDeclaration.StreamBinding s : streams) {
            if (s != null) totalAttribs += s.getLayout().getElementCount();
        }

        VkVertexInputBindingDescription.Buffer bindings =
                VkVertexInputBindingDescription.calloc(decl.getStreamCount(), stack);
        // With no elements the array is null, which gives an attribute count of zero.
        VkVertexInputAttributeDescription.Buffer attrs = totalAttribs == 0 ? null :
                VkVertexInputAttributeDescription.calloc(totalAttribs, stack);

        int bindingIdx = 0, attrIdx = 0;
        for (VertexDeclaration.StreamBinding s : streams) {
            if (s == null) continue;
            VertexLayout layout = s.getLayout();
            bindings.get(bindingIdx++)
                    .binding(s.getStreamIndex())
                    .stride(layout.getStride())
                    .inputRate(s.getDivisor() > 0 ? VK10.VK_VERTEX_INPUT_RATE_INSTANCE
                            : VK10.VK_VERTEX_INPUT_RATE_VERTEX);
            for (VertexElement element : layout.getElements()) {
                // prefer the location reflected from the shader, fall back to the element's own index
                Integer shaderLocation = inputLocations.get(element.getName());
                attrs.get(attrIdx++)
                        .location(shaderLocation != null ? shaderLocation : element.getAttribIndex())
                        .binding(s.getStreamIndex())
                        .format(VulkanEnums.toVertexFormat(element.getType()))
                        .offset(element.getOffset());
            }
        }

        return VkPipelineVertexInputStateCreateInfo.calloc(stack)
                .sType$Default()
                .pVertexBindingDescriptions(bindings)
                .pVertexAttributeDescriptions(attrs);
    }

    /**
     * Front faces are counter-clockwise and line width is fixed at 1. Depth bias is enabled only
     * when the state supplies one, and a clamp of 0 leaves the bias unclamped.
     */
    private static VkPipelineRasterizationStateCreateInfo buildRasterizationState(MemoryStack stack, RasterizationState s) {
        VkPipelineRasterizationStateCreateInfo info =
                VkPipelineRasterizationStateCreateInfo.calloc(stack)
                        .sType$Default()
                        .depthClampEnable(false)
                        .rasterizerDiscardEnable(false)
                        .polygonMode(VulkanEnums.toPolygonMode(s.getPolygonMode()))
                        .cullMode(VulkanEnums.toCullMode(s.getCullMode()))
                        .frontFace(VK10.VK_FRONT_FACE_COUNTER_CLOCKWISE)
                        .lineWidth(1.0f);
        DepthBias db = s.getDepthBias();
        if (db != null) {
            info.depthBiasEnable(true)
                    .depthBiasConstantFactor(db.depthBiasConstantFactor)
                    .depthBiasSlopeFactor(db.depthBiasSlopeFactor)
                    .depthBiasClamp(0f);
        } else {
            info.depthBiasEnable(false);
        }
        return info;
    }

    /**
     * The depth test runs only when there is a depth attachment and a compare op. With no compare
     * op, ALWAYS is written but the test stays disabled. Depth writes also need the attachment.
     * Any stencil state is applied identically to front and back faces.
     */
    private static VkPipelineDepthStencilStateCreateInfo buildDepthStencilState(MemoryStack stack,
                                                                                DepthState depth,
                                                                                @Nullable StencilState stencil,
                                                                                boolean hasDepthAttachment) {
        VkPipelineDepthStencilStateCreateInfo info =
                VkPipelineDepthStencilStateCreateInfo.calloc(stack)
                        .sType$Default()
                        .depthTestEnable(hasDepthAttachment && depth.depthCompareOp != null)
                        .depthWriteEnable(hasDepthAttachment && depth.depthWriteEnable)
                        .depthCompareOp(depth.depthCompareOp == null ? VK10.VK_COMPARE_OP_ALWAYS
                                : VulkanEnums.toCompareOperation(depth.depthCompareOp))
                        .depthBoundsTestEnable(false)
                        .minDepthBounds(0f)
                        .maxDepthBounds(1f);
        if (stencil != null) {
            VkStencilOpState front = info.front();
            VkStencilOpState back = info.back();
            int compareOp = VulkanEnums.toCompareOperation(stencil.compareOp);
            int failOp = VulkanEnums.toStencilOp(stencil.failOp);
            int passOp = VulkanEnums.toStencilOp(stencil.passOp);
            int depthFailOp = VulkanEnums.toStencilOp(stencil.depthFailOp);
            front.failOp(failOp).passOp(passOp).depthFailOp(depthFailOp)
                    .compareOp(compareOp).compareMask(stencil.compareMask)
                    .writeMask(stencil.writeMask).reference(stencil.reference);
            back.failOp(failOp).passOp(passOp).depthFailOp(depthFailOp)
                    .compareOp(compareOp).compareMask(stencil.compareMask)
                    .writeMask(stencil.writeMask).reference(stencil.reference);
            info.stencilTestEnable(true);
        } else {
            info.stencilTestEnable(false);
        }
        return info;
    }

    /**
     * Writes at least one attachment state even with zero color attachments. This matches
     * buildRenderingInfo, which writes one UNDEFINED format in that case, so the two counts always
     * agree. Blending is enabled per attachment only when it has a blend state, and the write mask
     * is built from its four channel flags.
     */
    private static VkPipelineColorBlendStateCreateInfo buildColorBlendState(MemoryStack stack,
                                                                            ThemeSource state,
                                                                            int attachmentCount) {
        int n = Math.max(attachmentCount, 1);
        VkPipelineColorBlendAttachmentState.Buffer attachments =
                VkPipelineColorBlendAttachmentState.calloc(n, stack);
        for (int i = 0; i < n; i++) {
            Swatch att = state.getPalette(i);
            BlendState blend = att.blendState;
            ColorComponents mask = att.writeMask;
            int writeMask = (mask.r ? VK10.VK_COLOR_COMPONENT_R_BIT : 0)
                    | (mask.g ? VK10.VK_COLOR_COMPONENT_G_BIT : 0)
                    | (mask.b ? VK10.VK_COLOR_COMPONENT_B_BIT : 0)
                    | (mask.a ? VK10.VK_COLOR_COMPONENT_A_BIT : 0);
            VkPipelineColorBlendAttachmentState attachmentState = attachments.get(i)
                    .colorWriteMask(writeMask)
                    .blendEnable(blend != null);
            if (blend != null) {
                attachmentState.srcColorBlendFactor(VulkanEnums.toBlendFactor(blend.srcColorFactor))
                        .dstColorBlendFactor(VulkanEnums.toBlendFactor(blend.dstColorFactor))
                        .colorBlendOp(VulkanEnums.toBlendOp(blend.colorEquation))
                        .srcAlphaBlendFactor(VulkanEnums.toBlendFactor(blend.srcAlphaFactor))
                        .dstAlphaBlendFactor(VulkanEnums.toBlendFactor(blend.dstAlphaFactor))
                        .alphaBlendOp(VulkanEnums.toBlendOp(blend.alphaEquation));
            }
        }
        return VkPipelineColorBlendStateCreateInfo.calloc(stack)
                .sType$Default()
                .logicOpEnable(false)
                .logicOp(VK10.VK_LOGIC_OP_COPY)
                .pAttachments(attachments)
                .blendConstants(stack.floats(0f, 0f, 0f, 0f));
    }

    /**
     * An empty format list yields a single UNDEFINED color format. The stencil format is set to
     * the depth format only when that format has a stencil aspect.
     */
    private static VkPipelineRenderingCreateInfoKHR buildRenderingInfo(MemoryStack stack,
                                                                       Collection<TextureFormat2> colorFormats,
                                                                       @Nullable TextureFormat2 depthFormat) {
        IntBuffer colors = stack.mallocInt(Math.max(colorFormats.size(), 1));
        if (colorFormats.isEmpty()) {
            colors.put(VK10.VK_FORMAT_UNDEFINED);
        } else {
            for (TextureFormat2 f : colorFormats) {
                colors.put(VulkanEnums.toVkFormat(f));
            }
        }
        // The flip sets the limit to the number of formats written, which gives the color
        // attachment count.
        colors.flip();
        return VkPipelineRenderingCreateInfoKHR.calloc(stack)
                .sType$Default()
                .pColorAttachmentFormats(colors)
                .depthAttachmentFormat(depthFormat != null ? VulkanEnums.toVkFormat(depthFormat) : VK10.VK_FORMAT_UNDEFINED)
                .stencilAttachmentFormat(depthFormat != null && depthFormat.hasStencilAspect()
                        ? VulkanEnums.toVkFormat(depthFormat) : VK10.VK_FORMAT_UNDEFINED);
    }


    /**
     * Throws for every input on this device.
     */
    @Override
    public RhiTexture createIndexedBuffer(String s, int id, TextureDesc textureDesc) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public RhiTexture createSizedBuffer(String s, int id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public RhiTexture createHandle(int id, TextureTarget dimension) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public TextureView2 attachIndexedBuffer(RhiTexture texture, int textureId, TextureViewDesc textureViewDesc) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public TextureView2 bindBuffer(RhiTexture texture, int textureId) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public GpuBuffer2 createIndexedView(String s, int id, BufferDesc bufferDesc) {
        throw new UnsupportedOperationException();
    }

    /**
     * Throws for every input on this device.
     */
    @Override
    public GpuBuffer2 createView(int id, BufferDesc bufferDesc) {
        throw new UnsupportedOperationException();
    }

    /**
     * Wraps an image created elsewhere and treats it as always in GENERAL layout. Only the leak
     * manager's current reference is attached, so no destroy is queued for the image itself, while
     * the default view made by createTextureWrapper does register its own teardown.
     */
    public VulkanImage2 wrapExternalTexture(String name, long vkImage,
                                            int aspectMask, TextureDesc desc) {

        final Switchable resourceRef = resourceLeakManager.current();
        return createTextureWrapper("External/" + name, desc, resourceRef, vkImage, aspectMask,
                VK10.VK_IMAGE_LAYOUT_GENERAL, VK10.VK_IMAGE_LAYOUT_GENERAL);
    }

    /**
     * Like wrapExternalTexture, but the name is built from the handle's number and the size comes
     * from the fixed 1x1 descriptor.
     */
    public VulkanImage2 wrapExternalTextureHandle(long vkImage,
                                                  int aspectMask) {
        final Switchable resourceRef = resourceLeakManager.current();
        return createTextureWrapper("External/" + vkImage, externalTextureDesc, resourceRef, vkImage, aspectMask,
                VK10.VK_IMAGE_LAYOUT_GENERAL, VK10.VK_IMAGE_LAYOUT_GENERAL);
    }

    /**
     * Wraps an existing view handle without creating a view or touching the texture's view
     * counter.
     */
    @Override
    public TextureView2 attachRangeBuffer(RhiTexture texture, long vkImageView, TextureViewDesc view) {
        final Switchable resourceRef = resourceLeakManager.current();
        return new TextureView3(view, (VulkanImage2) texture, resourceRef, vkImageView);
    }


    /**
     * As attachRangeBuffer, but with the plain 2D view descriptor.
     */
    @Override
    public TextureView2 bindRange(RhiTexture texture, long vkImageView) {
        final Switchable resourceRef = resourceLeakManager.current();
        return new TextureView3(defaultViewDesc, (VulkanImage2) texture, resourceRef, vkImageView);
    }

    /**
     * Wraps a buffer handle with no allocation attached; only the current reference is attached,
     * so no destroy is queued.
     */
    public VkRhiBuffer wrapExternalBuffer(String name, long vkBuffer, BufferDesc desc) {
        final Switchable resourceRef = resourceLeakManager.current();
        return new VkRhiBuffer.WrappedBuffer("External/" + name, desc, resourceRef, vkBuffer);
    }


    /**
     * Same as wrapExternalBuffer, named from the handle's number.
     */
    public VkRhiBuffer wrapExternalBufferHandle(long vkBuffer, BufferDesc desc) {
        final Switchable resourceRef = resourceLeakManager.current();
        return new VkRhiBuffer.WrappedBuffer("External/" + vkBuffer, desc, resourceRef, vkBuffer);
    }


    @Override
    public void endFrame() {
        // Pending commands are submitted before the rings rotate, and both rings then move to
        // their next slot together.
        commandSubmitter.submit();
        perFrameCommandPools.advance();
        perFrameDescriptorPools.advance();
    }

    @Override
    public void swapBuffers() {
        // no-op
    }


    /**
     * Closes the first ring, then the profiler if the transfer recorder has one, then the second
     * ring, then queues the destruction of the per-memory-type texture pools behind the images
     * already queued for destruction.
     */
    @Override
    public void release() {
        // Free all per-frame resources
        this.perFrameCommandPools.close();
        // The profiler exists only when the transfer recorder has one, hence the null check.
        VulkanDescriptorSetCache profiler = transferRecorder.getProfiler();
        if (profiler != null) {
            profiler.close();
        }

        this.perFrameDescriptorPools.close();

        deletionQueue.destroy(() -> {
            synchronized (poolsByMemoryType) {
                for (long pool : poolsByMemoryType.values()) {
                    if (pool != VK10.VK_NULL_HANDLE) {
                        Vma.vmaDestroyPool(allocator, pool);
                    }
                }
                // Clearing the map means any later createTexture would create fresh pools.
                poolsByMemoryType.clear();
            }
        });
    }

    /**
     * Delegates to the driver so instance methods and the static pipeline builders handle results
     * the same way.
     */
    public static void checkResult(VkDevice device, int result, String message) {
        driver.checkResult(device, result, message);
    }

    public DeviceLimits getCapabilities() {
        return capabilities;
    }

    /**
     * Returns the buffer allocator the driver's createRenderContext produced in the constructor.
     */
    @Override
    public BufferAllocator getFeatures() {
        return bufferAllocator;
    }

    public GpuQueue getDeletionQueue() {
        return deletionQueue;
    }

    public ObjectRing<VkCommandPool> getDescriptorPools() {
        return perFrameDescriptorPools;
    }

    public VulkanCommandContext getTransferRecorder() {
        return transferRecorder;
    }

    public TransferCommandRecorder getCommandSubmitter() {
        return commandSubmitter;
    }

    /**
     * Returns the same command submitter as getCommandSubmitter.
     */
    @Override
    public DrawCommandFactory getSurface() {
        return getCommandSubmitter();
    }

    /**
     * Returns the same transfer recorder as getTransferRecorder.
     */
    @Override
    public CommandEncoder2 getCommandQueue() {
        return getTransferRecorder();
    }

    /**
     * Forwards to wrapExternalBufferHandle.
     */
    @Override
    public GpuBuffer2 createLongHandleView(long vkBuffer, BufferDesc desc) {
        return wrapExternalBufferHandle(vkBuffer, desc);
    }

    /**
     * Forwards to wrapExternalBuffer.
     */
    @Override
    public GpuBuffer2 createLongView(String name, long vkBuffer, BufferDesc desc) throws ConfigException {
        return wrapExternalBuffer(name, vkBuffer, desc);
    }

    /**
     * Forwards to wrapExternalTextureHandle, so the result carries the 1x1 descriptor.
     */
    @Override
    public RhiTexture createRangeBuffer(long vkImage, int aspectMask) {
        return wrapExternalTextureHandle(vkImage, aspectMask);
    }

    /**
     * Forwards to wrapExternalTexture.
     */
    @Override
    public RhiTexture createLongBuffer(String name, long vkImage, int aspectMask, TextureDesc textureDesc) throws ConfigException {
        return wrapExternalTexture(name, vkImage, aspectMask, textureDesc);
    }

    /**
     * Forwards to createVertexArray, which creates no GPU object.
     */
    @Override
    public VertexBufferBase createShader(String s, VertexDeclaration vertexDeclaration) throws ConfigException {
        return createVertexArray(s, vertexDeclaration);
    }

    /**
     * Forwards to createBuffer3.
     */
    @Override
    public GpuBuffer2 createBuffer(String name, BufferDesc desc) throws ConfigException {
        return createBuffer3(name, desc);
    }

    /**
     * Forwards to createSampler.
     */
    @Override
    public GpuSampler createTexture(SamplerDesc samplerDesc) throws ConfigException {
        return createSampler(samplerDesc);
    }

    /**
     * Forwards to createTextureView, which needs a texture made by this device.
     */
    @Override
    public TextureView2 attachBuffer(RhiTexture texture, TextureViewDesc textureViewDesc) throws ConfigException {
        return createTextureView(texture, textureViewDesc);
    }

    /**
     * Forwards to createTexture.
     */
    @Override
    public RhiTexture createProgram(String name, TextureDesc desc) throws ConfigException {
        return createTexture(name, desc);
    }

    /**
     * Returns the device limits read in create.
     */
    @Override
    public DeviceCapabilities getContext() {
        return getCapabilities();
    }
}
