/*
 * Records a pipeline barrier from a synchronization2 VkDependencyInfo, either directly through
 * vkCmdPipelineBarrier2KHR or, after setSupported(false), by rebuilding the memory, buffer and
 * image barriers as Vulkan 1.0 structs on a MemoryStack frame and issuing vkCmdPipelineBarrier.
 * The per-barrier 64-bit stage masks are ORed into one source mask and one destination mask,
 * because the v1 call takes its stages per call rather than per barrier. convertStages,
 * convertAccess and convertLayout fold the 64-bit flags and the generic layouts into 32-bit v1
 * values. The support flag is static and shared by all callers, so it must be set before any
 * barriers are recorded.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.KHRSynchronization2;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkBufferMemoryBarrier;
import org.lwjgl.vulkan.VkBufferMemoryBarrier2;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.lwjgl.vulkan.VkDependencyInfo;
import org.lwjgl.vulkan.VkImageMemoryBarrier;
import org.lwjgl.vulkan.VkImageMemoryBarrier2;
import org.lwjgl.vulkan.VkMemoryBarrier;
import org.lwjgl.vulkan.VkMemoryBarrier2;

/**
 * Issues synchronization2 pipeline barriers. When synchronization2 is not
 * supported, the {@link VkDependencyInfo} is translated into a v1 barrier
 * with the equivalent {@code VK_ACCESS_*} / {@code VK_PIPELINE_STAGE_*} bits
 * and image layouts.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class Synchronization2Compat {
    private Synchronization2Compat() {
    }

    /**
     * Defaults to true, so the native sync2 path is used until setSupported(false) is called.
     */
    private static boolean supported = true;

    static void setSupported(boolean supported) {
        Synchronization2Compat.supported = supported;
    }

    public static boolean isSupported() {
        return supported;
    }

    public static void pipelineBarrier(VkCommandBuffer commandBuffer, VkDependencyInfo dependencyInfo) {
        if (supported) {
            KHRSynchronization2.vkCmdPipelineBarrier2KHR(commandBuffer, dependencyInfo);
            return;
        }

        // Each list may be null. Iteration starts at the buffer's position and covers remaining()
        // elements.
        VkMemoryBarrier2.Buffer memoryBarriers = dependencyInfo.pMemoryBarriers();
        VkBufferMemoryBarrier2.Buffer bufferMemoryBarriers = dependencyInfo.pBufferMemoryBarriers();
        VkImageMemoryBarrier2.Buffer imageMemoryBarriers = dependencyInfo.pImageMemoryBarriers();

        long sync2SrcStageMask = 0L;
        long sync2DstStageMask = 0L;

        // The v1 structs are allocated on this stack frame, which is popped only after
        // vkCmdPipelineBarrier has recorded them, so none of them may escape this block.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // each v1 array is built only when the matching sync2 list is
            // non-empty; otherwise null is passed
            VkMemoryBarrier.Buffer v1MemoryBarriers = null;
            if (memoryBarriers != null && memoryBarriers.remaining() > 0) {
                v1MemoryBarriers = VkMemoryBarrier.calloc(memoryBarriers.remaining(), stack);
                for (int i = 0; i < memoryBarriers.remaining(); ++i) {
                    VkMemoryBarrier2 barrier2 = memoryBarriers.get(memoryBarriers.position() + i);
                    // Stages are merged across all barriers. For example, one barrier with a
                    // fragment-shader source and another with a transfer source give a v1 source
                    // mask holding both bits.
                    sync2SrcStageMask |= barrier2.srcStageMask();
                    sync2DstStageMask |= barrier2.dstStageMask();
                    v1MemoryBarriers.get(i)
                            .sType$Default()
                            .srcAccessMask(convertAccess(barrier2.srcAccessMask()))
                            .dstAccessMask(convertAccess(barrier2.dstAccessMask()));
                }
            }

            VkBufferMemoryBarrier.Buffer v1BufferMemoryBarriers = null;
            if (bufferMemoryBarriers != null && bufferMemoryBarriers.remaining() > 0) {
                v1BufferMemoryBarriers = VkBufferMemoryBarrier.calloc(bufferMemoryBarriers.remaining(), stack);
                for (int i = 0; i < bufferMemoryBarriers.remaining(); ++i) {
                    VkBufferMemoryBarrier2 barrier2 = bufferMemoryBarriers.get(bufferMemoryBarriers.position() + i);
                    sync2SrcStageMask |= barrier2.srcStageMask();
                    sync2DstStageMask |= barrier2.dstStageMask();
                    v1BufferMemoryBarriers.get(i)
                            .sType$Default()
                            .srcAccessMask(convertAccess(barrier2.srcAccessMask()))
                            .dstAccessMask(convertAccess(barrier2.dstAccessMask()))
                            .srcQueueFamilyIndex(barrier2.srcQueueFamilyIndex())
                            .dstQueueFamilyIndex(barrier2.dstQueueFamilyIndex())
                            .buffer(barrier2.buffer())
                            .offset(barrier2.offset())
                            .size(barrier2.size());
                }
            }

            VkImageMemoryBarrier.Buffer v1ImageMemoryBarriers = null;
            if (imageMemoryBarriers != null && imageMemoryBarriers.remaining() > 0) {
                v1ImageMemoryBarriers = VkImageMemoryBarrier.calloc(imageMemoryBarriers.remaining(), stack);
                for (int i = 0; i < imageMemoryBarriers.remaining(); ++i) {
                    VkImageMemoryBarrier2 barrier2 = imageMemoryBarriers.get(imageMemoryBarriers.position() + i);
                    sync2SrcStageMask |= barrier2.srcStageMask();
                    sync2DstStageMask |= barrier2.dstStageMask();

                    int aspectMask = barrier2.subresourceRange().aspectMask();
                    VkImageMemoryBarrier barrier1 = v1ImageMemoryBarriers.get(i)
                            .sType$Default()
                            .srcAccessMask(convertAccess(barrier2.srcAccessMask()))
                            .dstAccessMask(convertAccess(barrier2.dstAccessMask()))
                            .oldLayout(convertLayout(barrier2.oldLayout(), aspectMask))
                            .newLayout(convertLayout(barrier2.newLayout(), aspectMask))
                            .srcQueueFamilyIndex(barrier2.srcQueueFamilyIndex())
                            .dstQueueFamilyIndex(barrier2.dstQueueFamilyIndex())
                            .image(barrier2.image());
                    // Copies the subresource range whole, aspect mask included. The aspectMask
                    // read above only chooses between depth and color layouts.
                    barrier1.subresourceRange().set(barrier2.subresourceRange());
                }
            }

            int sync1SrcStageMask = convertStages(sync2SrcStageMask);
            int sync1DstStageMask = convertStages(sync2DstStageMask);

            // A zero merged mask is replaced by TOP_OF_PIPE for the source and BOTTOM_OF_PIPE for
            // the destination, so the v1 call always gets nonzero stage arguments.
            VK10.vkCmdPipelineBarrier(
                    commandBuffer,
                    sync1SrcStageMask == 0 ? VK10.VK_PIPELINE_STAGE_TOP_OF_PIPE_BIT : sync1SrcStageMask,
                    sync1DstStageMask == 0 ? VK10.VK_PIPELINE_STAGE_BOTTOM_OF_PIPE_BIT : sync1DstStageMask,
                    dependencyInfo.dependencyFlags(),
                    v1MemoryBarriers,
                    v1BufferMemoryBarriers,
                    v1ImageMemoryBarriers
            );
        }
    }

    /**
     * These are upper-word stage bits that convertStages folds into TRANSFER and VERTEX_INPUT
     * respectively.
     */
    private static final long SYNC2_STAGE_EXTRA_A = 0x0F_00000000L;
    private static final long SYNC2_STAGE_EXTRA_B = 0x30_00000000L;
    private static final long SYNC2_ACCESS_EXTRA = 0x3_00000000L;

    /**
     * Keeps the low 32 bits unchanged and ORs in v1 bits for any set upper bits. For example, bit
     * 32 together with FRAGMENT_SHADER yields FRAGMENT_SHADER | TRANSFER. The final cast drops the
     * upper word.
     */
    static int convertStages(long sync2StageMask) {
        long stageMask = sync2StageMask & 0xFFFFFFFFL;
        if ((sync2StageMask & SYNC2_STAGE_EXTRA_A) != 0L) {
            stageMask |= VK10.VK_PIPELINE_STAGE_TRANSFER_BIT;
        }
        if ((sync2StageMask & SYNC2_STAGE_EXTRA_B) != 0L) {
            stageMask |= VK10.VK_PIPELINE_STAGE_VERTEX_INPUT_BIT;
        }
        // This upper bit expands to the vertex, both tessellation and the geometry shader stages.
        if ((sync2StageMask & 0x40_00000000L) != 0L) {
            stageMask |= VK10.VK_PIPELINE_STAGE_VERTEX_SHADER_BIT | VK10.VK_PIPELINE_STAGE_TESSELLATION_CONTROL_SHADER_BIT
                    | VK10.VK_PIPELINE_STAGE_TESSELLATION_EVALUATION_SHADER_BIT | VK10.VK_PIPELINE_STAGE_GEOMETRY_SHADER_BIT;
        }
        return (int) stageMask;
    }

    /**
     * Access flags follow the same scheme: the low 32 bits pass through, either bit in
     * SYNC2_ACCESS_EXTRA adds SHADER_READ, and 0x4_00000000 adds SHADER_WRITE. For example,
     * 0x1_00000000 becomes SHADER_READ.
     */
    static int convertAccess(long sync2AccessMask) {
        long accessMask = sync2AccessMask & 0xFFFFFFFFL;
        if ((sync2AccessMask & SYNC2_ACCESS_EXTRA) != 0L) {
            accessMask |= VK10.VK_ACCESS_SHADER_READ_BIT;
        }
        if ((sync2AccessMask & 0x4_00000000L) != 0L) {
            accessMask |= VK10.VK_ACCESS_SHADER_WRITE_BIT;
        }
        return (int) accessMask;
    }

    /**
     * The generic attachment and read-only layouts have no v1 value. A depth or stencil aspect
     * picks the depth-stencil layout, and otherwise the color-attachment or shader-read layout is
     * used. All other layouts pass through unchanged.
     */
    static int convertLayout(int sync2Layout, int aspectMask) {
        boolean hasDepth = (aspectMask & (VK10.VK_IMAGE_ASPECT_DEPTH_BIT | VK10.VK_IMAGE_ASPECT_STENCIL_BIT)) != 0;
        if (sync2Layout == KHRSynchronization2.VK_IMAGE_LAYOUT_ATTACHMENT_OPTIMAL_KHR) {
            return hasDepth ? VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_ATTACHMENT_OPTIMAL : VK10.VK_IMAGE_LAYOUT_COLOR_ATTACHMENT_OPTIMAL;
        }
        if (sync2Layout == KHRSynchronization2.VK_IMAGE_LAYOUT_READ_ONLY_OPTIMAL_KHR) {
            return hasDepth ? VK10.VK_IMAGE_LAYOUT_DEPTH_STENCIL_READ_ONLY_OPTIMAL : VK10.VK_IMAGE_LAYOUT_SHADER_READ_ONLY_OPTIMAL;
        }
        return sync2Layout;
    }
}
