/*
 * Collects descriptor writes keyed by binding and submits them in one vkUpdateDescriptorSets call.
 * putImage and putBuffer record one Pending per binding, and a later put for the same binding
 * replaces the earlier one. apply builds a VkWriteDescriptorSet array through buildWrites on a
 * fresh MemoryStack frame and submits it. writeToArray and getPendingBytes take a second path that
 * flattens the same records into eight longs each. apply does not clear the pending writes, so one
 * writer can be applied to several sets.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkDescriptorBufferInfo;
import org.lwjgl.vulkan.VkDescriptorImageInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkWriteDescriptorSet;

/**
 * Buffers descriptor updates so they land in a single
 * {@code vkUpdateDescriptorSets} call.
 */
@ApiStatus.Internal
@NotNullByDefault
public final class DescriptorWriter {

    /**
     * Keyed by binding number, so each binding yields at most one write however many times it is
     * put.
     */
    private final Int2ObjectMap<Pending> pending = new Int2ObjectArrayMap<>();

    /**
     * A pending descriptor write, either an image or a buffer one. Flattened to
     * 8 {@code long}s in this order:
     * <ol start="0">
     *   <li>dstBinding</li>
     *   <li>descriptorType</li>
     *   <li>imageView</li>
     *   <li>sampler</li>
     *   <li>imageLayout</li>
     *   <li>buffer</li>
     *   <li>bufferOffset</li>
     *   <li>bufferRange</li>
     * </ol>
     */
    static final class Pending {
        /**
         * Only the fields of the record's own descriptor type carry data; putImage and putBuffer
         * set the other type's fields to 0.
         */
        private final int binding;
        private final int descriptorType;

        // VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER
        private final long imageView;
        private final long sampler;
        private final int layout;

        // VK_DESCRIPTOR_TYPE_UNIFORM_BUFFER
        private final long buffer;
        private final long offset;
        private final long range;

        public Pending(int binding, int descriptorType, long imageView, long sampler, int layout, long buffer, long offset, long range) {
            this.binding = binding;
            this.descriptorType = descriptorType;
            this.imageView = imageView;
            this.sampler = sampler;
            this.layout = layout;
            this.buffer = buffer;
            this.offset = offset;
            this.range = range;
        }

        public int getBinding() {
            return this.binding;
        }

        public int getDescriptorType() {
            return this.descriptorType;
        }

        public long getImageView() {
            return this.imageView;
        }

        public long getSampler() {
            return this.sampler;
        }

        public int getLayout() {
            return this.layout;
        }

        public long getBuffer() {
            return this.buffer;
        }

        public long getOffset() {
            return this.offset;
        }

        public long getRange() {
            return this.range;
        }

        @Override
        public boolean equals(final Object o) {
            // Two records are equal only when all eight fields match, including the zeroed fields
            // of the unused type.
            if (o == this) return true;
            if (!(o instanceof DescriptorWriter.Pending)) return false;
            final DescriptorWriter.Pending other = (DescriptorWriter.Pending) o;
            if (this.getBinding() != other.getBinding()) return false;
            if (this.getDescriptorType() != other.getDescriptorType()) return false;
            if (this.getImageView() != other.getImageView()) return false;
            if (this.getSampler() != other.getSampler()) return false;
            if (this.getLayout() != other.getLayout()) return false;
            if (this.getBuffer() != other.getBuffer()) return false;
            if (this.getOffset() != other.getOffset()) return false;
            if (this.getRange() != other.getRange()) return false;
            return true;
        }

        @Override
        public int hashCode() {
            // Each step multiplies the running hash by 59 and adds the next field; each long is
            // folded to an int by xoring its high and low 32 bits. For binding 2 and type 1 the
            // first two steps give 1*59+2=61, then 61*59+1=3600.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + this.getBinding();
            result = result * PRIME + this.getDescriptorType();
            final long $imageView = this.getImageView();
            result = result * PRIME + (int) ($imageView >>> 32 ^ $imageView);
            final long $sampler = this.getSampler();
            result = result * PRIME + (int) ($sampler >>> 32 ^ $sampler);
            result = result * PRIME + this.getLayout();
            final long $buffer = this.getBuffer();
            result = result * PRIME + (int) ($buffer >>> 32 ^ $buffer);
            final long $offset = this.getOffset();
            result = result * PRIME + (int) ($offset >>> 32 ^ $offset);
            final long $range = this.getRange();
            result = result * PRIME + (int) ($range >>> 32 ^ $range);
            return result;
        }

        @Override
        public String toString() {
            return "VkDescriptorWriter.Pending(binding=" + this.getBinding() + ", descriptorType=" + this.getDescriptorType()
                    + ", imageView=" + this.getImageView() + ", sampler=" + this.getSampler() + ", layout=" + this.getLayout()
                    + ", buffer=" + this.getBuffer() + ", offset=" + this.getOffset() + ", range=" + this.getRange() + ")";
        }
    }

    /**
     * Records a combined image sampler with the buffer fields zeroed and returns this, so calls
     * can be chained.
     */
    public DescriptorWriter putImage(int binding, long imageView, int layout, long sampler) {
        this.pending.put(binding, new Pending(binding, VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER, imageView, sampler, layout, 0, 0, 0));
        return this;
    }

    /**
     * Records a uniform buffer with the image fields zeroed; the offset and range are passed to
     * Vulkan exactly as given.
     */
    public DescriptorWriter putBuffer(int binding, long buffer, long offset, long range) {
        this.pending.put(binding, new Pending(binding, VK10.VK_DESCRIPTOR_TYPE_UNIFORM_BUFFER, 0, 0, 0, buffer, offset, range));
        return this;
    }

    public boolean isEmpty() {
        return this.pending.isEmpty();
    }

    /**
     * @return the word capacity needed to hold the flattened {@link Pending}
     * records.
     */
    int getPendingBytes() {
        // Returns a count of long slots, not bytes: eight per pending write, so three pending
        // writes need 24.
        return this.pending.size() * 8;
    }

    /**
     * Flattens the pending writes into the provided {@code long[]} scratch.
     *
     * @param dst    the destination scratch buffer
     * @param offset starting element index to write pending info to
     * @return the number of longs written
     * @throws ArrayIndexOutOfBoundsException if {@code dst} is too small to
     *                                        hold them.
     */
    int writeToArray(long[] dst, int offset) {
        // Writes each record in the order set out in the Pending docs, widening the int fields to
        // long.
        int idx = offset;
        for (Pending p : this.pending.values()) {
            dst[idx++] = p.binding;
            dst[idx++] = p.descriptorType;
            dst[idx++] = p.imageView;
            dst[idx++] = p.sampler;
            dst[idx++] = p.layout;
            dst[idx++] = p.buffer;
            dst[idx++] = p.offset;
            dst[idx++] = p.range;
        }
        // Always eight times the number of records; for offset 16 and two records idx ends at 32,
        // so 16 is returned.
        return idx - offset;
    }

    /**
     * Applies all pending writes to the given descriptor set handle.
     */
    public void apply(VkDevice device, long targetSet) {
        // With nothing pending, no stack frame is pushed and no Vulkan call is made.
        if (this.pending.isEmpty()) return;

        // Every struct from buildWrites lives in this stack frame, so it stays valid only until
        // the try block ends, which is after the update call returns. The null argument passes no
        // descriptor copies.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VK10.vkUpdateDescriptorSets(device, buildWrites(stack, targetSet), null);
        }
    }

    /**
     * Allocates the write array and one info struct per write from the caller's stack, so the
     * result must be used before that frame is popped.
     */
    VkWriteDescriptorSet.Buffer buildWrites(MemoryStack stack, long targetSet) {
        // The writes and their image/buffer infos are allocated on the given stack.
        VkWriteDescriptorSet.Buffer writes = VkWriteDescriptorSet.calloc(this.pending.size(), stack);

        // i advances once per record, so record n fills write slot n in the map's value order.
        int i = 0;
        for (Pending p : this.pending.values()) {
            // Every write targets array element 0 with a count of 1, so arrayed bindings get only
            // their first element.
            VkWriteDescriptorSet w = writes.get(i++)
                    .sType$Default()
                    .dstSet(targetSet)
                    .dstBinding(p.binding)
                    .dstArrayElement(0)
                    .descriptorType(p.descriptorType)
                    .descriptorCount(1);

            // Every type other than combined image sampler takes the buffer branch; putBuffer is
            // the only other source of records, and it always sets the uniform buffer type.
            if (p.descriptorType == VK10.VK_DESCRIPTOR_TYPE_COMBINED_IMAGE_SAMPLER) {
                // calloc zeroes the struct, so any field that is not set below stays 0.
                VkDescriptorImageInfo.Buffer img = VkDescriptorImageInfo.calloc(1, stack);
                img.get(0)
                        .imageView(p.imageView)
                        .sampler(p.sampler)
                        .imageLayout(p.layout);
                w.pImageInfo(img);
            } else {
                VkDescriptorBufferInfo.Buffer buf = VkDescriptorBufferInfo.calloc(1, stack);
                buf.get(0)
                        .buffer(p.buffer)
                        .offset(p.offset)
                        .range(p.range);
                w.pBufferInfo(buf);
            }
        }
        return writes;
    }
}
