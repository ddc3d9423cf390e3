/*
 * Vulkan buffer objects. The abstract base holds the raw VkBuffer handle, refuses to hand it out
 * once its resource reference is inactive, and derives an access mask from the descriptor's usage
 * set. WrappedBuffer wraps an existing handle and cannot be mapped; AllocatedBuffer owns a VMA
 * allocation and maps it into host memory on request. Mapping works one range at a time: mapRange
 * fails while a mapping is open, and releaseHandle unmaps and clears the flag. The expected order
 * is mapRange, host writes, an optional invalidateRange, then releaseHandle.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.Set;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.util.vma.Vma;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VK13;
import org.lwjgl.vulkan.VkDevice;

@ApiStatus.Internal
@NotNullByDefault
public abstract class VkRhiBuffer extends GpuBuffer2 {
    private static final RhiAssert assertions = RhiAssert.forName("VkRhiBuffer");

    private final long handle;

    /**
     * Because the constructor is private, the two nested classes are the only possible subclasses.
     */
    private VkRhiBuffer(String name, BufferDesc desc, Switchable resourceReference, long vkBuffer) {
        super(name, desc, resourceReference);
        this.handle = vkBuffer;
    }

    public final long getHandle() {
        // This check keeps callers from getting the handle of a buffer whose resource reference is
        // already inactive.
        if (this.resourceReference.isInactive())
            throw new IllegalStateException("Trying to access a destroyed buffer: " + this);

        return this.handle;
    }

    @Override
    public final boolean copyFrom(GpuBuffer2 other) {
        // Returns true only when other wraps the same VkBuffer handle. The cast assumes other is a
        // VkRhiBuffer.
        return this.handle == ((VkRhiBuffer) other).handle;
    }

    public final long getAccessMask() {
        // The mask starts at VK_ACCESS_NONE (zero) and ORs in bits for each usage flag present.
        // For example, a usage set of VERTEX and TRANSFER_DST yields VERTEX_ATTRIBUTE_READ |
        // TRANSFER_WRITE. The VK_ACCESS_2 sampled-read bit lies above bit 31, so the mask needs a
        // long.
        long vkAccessMask = VK13.VK_ACCESS_NONE;

        Set<BufferUsage> flags = this.descriptor.getUsage();
        if (flags.contains(BufferUsage.TRANSFER_SRC)) vkAccessMask |= VK10.VK_ACCESS_TRANSFER_READ_BIT;
        if (flags.contains(BufferUsage.TRANSFER_DST)) vkAccessMask |= VK10.VK_ACCESS_TRANSFER_WRITE_BIT;
        if (flags.contains(BufferUsage.UNIFORM_TEXEL_BUFFER))
            vkAccessMask |= VK13.VK_ACCESS_2_SHADER_SAMPLED_READ_BIT;
        if (flags.contains(BufferUsage.STORAGE_TEXEL_BUFFER))
            vkAccessMask |= VK13.VK_ACCESS_2_SHADER_STORAGE_READ_BIT | VK13.VK_ACCESS_2_SHADER_STORAGE_WRITE_BIT;
        if (flags.contains(BufferUsage.UNIFORM_BUFFER)) vkAccessMask |= VK10.VK_ACCESS_UNIFORM_READ_BIT;
        if (flags.contains(BufferUsage.STORAGE_BUFFER))
            vkAccessMask |= VK13.VK_ACCESS_2_SHADER_STORAGE_READ_BIT | VK13.VK_ACCESS_2_SHADER_STORAGE_WRITE_BIT;
        if (flags.contains(BufferUsage.INDEX)) vkAccessMask |= VK10.VK_ACCESS_INDEX_READ_BIT;
        if (flags.contains(BufferUsage.VERTEX)) vkAccessMask |= VK10.VK_ACCESS_VERTEX_ATTRIBUTE_READ_BIT;
        if (flags.contains(BufferUsage.INDIRECT)) vkAccessMask |= VK10.VK_ACCESS_INDIRECT_COMMAND_READ_BIT;

        return vkAccessMask;
    }

    /// A wrapper around an existing Vulkan buffer handle; it cannot be mapped and releasing it does nothing.
    public static final class WrappedBuffer extends VkRhiBuffer {

        public WrappedBuffer(String name, BufferDesc desc, Switchable resourceReference, long vkBuffer) {
            super(name, desc, resourceReference, vkBuffer);
        }

        @Override
        public @Nullable ByteBuffer mapRange(long offset,
                                             long size,
                                             @UnknownNullability Collection<BufferMapFlags> access
        ) {
            throw new UnsupportedOperationException("Cannot map wrapper buffer");
        }

        @Override
        public void invalidateRange(long offset, long size) {
        }

        @Override
        public void releaseHandle() {
        }

        @Override
        public boolean isMapped() {
            return false;
        }
    }

    public static final class AllocatedBuffer extends VkRhiBuffer {
        private final VkDevice device;
        private final long vmaAllocator;
        private final long allocation;
        /**
         * Fixed at construction from the memory type. When it is false, mapRange refuses to map
         * and invalidateRange returns at once.
         */
        private final boolean cpuVisible;

        /**
         * Holds the last view returned by mapRange, so a later mapping at the same address and
         * size can return the same ByteBuffer object.
         */
        @Nullable
        private ByteBuffer mappedBuffer;
        /**
         * True between a successful mapRange and releaseHandle; mapRange checks it to refuse a
         * second mapping.
         */
        private boolean mapped;

        public AllocatedBuffer(String name,
                               BufferDesc desc,
                               Switchable resourceReference,
                               long buffer,
                               VkDevice device,
                               long vma,
                               long allocation
        ) {
            super(name, desc, resourceReference, buffer);
            this.device = device;
            this.vmaAllocator = vma;
            this.allocation = allocation;
            this.cpuVisible = desc.getMemoryType().isCpuVisible();
        }

        private static @Nullable ByteBuffer wrapMappedBuffer(@Nullable ByteBuffer buffer, long mappedAddress,
                                                             int capacity) {
            // The previous view is reused only when it starts at the same native address with the
            // same capacity. A zero address gives null, which leaves mapped false.
            if (buffer != null && MemoryUtil.memAddress(buffer) == mappedAddress && buffer.capacity() == capacity)
                return buffer;

            return mappedAddress == 0 ? null : MemoryUtil.memByteBuffer(mappedAddress, capacity);
        }

        @Override
        public @Nullable ByteBuffer mapRange(long offset,
                                             long size,
                                             Collection<BufferMapFlags> access
        ) {
            if (!cpuVisible) {
                assertions.throwIllegalState(
                        "VkRhiBuffer '" + name + "' is GPU-only; map requires STAGING or UNIFORM usage"
                );
            }
            if (mapped) {
                assertions.throwIllegalState("VkRhiBuffer '" + name + "' is already mapped");
            }
            try (MemoryStack stack = MemoryStack.stackPush()) {
                PointerBuffer ptrOut = stack.mallocPointer(1);
                VulkanRhiDevice.checkResult(
                        device,
                        Vma.vmaMapMemory(vmaAllocator, allocation, ptrOut),
                        "vmaMapMemory"
                );
                // base is the start of the whole allocation's mapping. Offset is added by hand, so
                // the view begins at the requested range: with base B, offset 64 and size 256, the
                // view covers B+64 to B+320.
                long base = ptrOut.get(0);

                // size is cast to int for the ByteBuffer capacity, so the mapped range must fit in
                // an int.
                mappedBuffer = wrapMappedBuffer(mappedBuffer, base + offset, (int) size);
                mapped = mappedBuffer != null;
                return mappedBuffer;
            } catch (Exception e) {
                // Any exception raised while mapping is reported with the requested range; for
                // example, offset 64 and size 256 report "64 -> 320". If fail returns normally,
                // mapRange returns null.
                assertions.fail(
                        "Failed to map buffer {} from {} -> {}. {}",
                        getName(),
                        offset,
                        offset + size,
                        e.getMessage()
                );
            }

            return null;
        }

        @Override
        public void invalidateRange(long offset, long size) {
            if (!cpuVisible) {
                return;
            }

            // vmaFlushAllocation makes host writes in the given range visible to the device.
            // GPU-only memory skips this step because it is never mapped.
            Vma.vmaFlushAllocation(vmaAllocator, allocation, offset, size);
        }

        @Override
        public void releaseHandle() {
            // Unmapping only happens after a successful mapRange, so calling this on an unmapped
            // buffer, or calling it twice, does nothing.
            if (!mapped)
                return;

            // When the buffer is no longer valid, the flag is cleared without calling
            // vmaUnmapMemory.
            if (!isValid()) {
                this.mapped = false;
                return;
            }

            Vma.vmaUnmapMemory(this.vmaAllocator, allocation);
            this.mapped = false;
        }

        @Override
        public boolean isMapped() {
            return mapped;
        }

        /**
         * Returns the raw VMA allocation handle. Unlike getHandle, it does not check the resource
         * reference first.
         */
        public long getAllocation() {
            return allocation;
        }
    }
}
