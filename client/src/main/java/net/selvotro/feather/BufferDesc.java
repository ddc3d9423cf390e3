/*
 * Describes a GPU buffer as an immutable value: size, a set of usages, a memory type and whether
 * it stays mapped. Descs are made through Builder, either from builder() or from the create*
 * presets, which return a pre-filled builder so callers can still change fields before build().
 * build() fills any property that was never set with a default. Callers can check a desc with
 * validate(), which throws, or isValid(), which returns false, and the two check different rules.
 * equals and hashCode compare all four fields.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Unmodifiable;

public final class BufferDesc {

    private static final RhiAssert ASSERT = RhiAssert.forName("RhiBufferDesc");

    private final long size;
    private final @Unmodifiable Set<BufferUsage> usage;
    private final MemoryType memoryType;
    /**
     * Persistent mapping together with GPU_ONLY memory makes isValid() return false.
     */
    private final boolean persistentMapping;

    /**
     * Usage is wrapped in an unmodifiable view, not copied. The builder passes a copy of its set, so
     * adding usages to the same builder after build() does not change this desc's usage.
     */
    BufferDesc(long size, Set<BufferUsage> flags, MemoryType memoryType, boolean persistentMapping) {
        if (flags == null) ASSERT.throwIllegalArgument("flags cannot be null");
        if (memoryType == null) ASSERT.throwIllegalArgument("memoryType cannot be null");
        this.size = size;
        this.usage = Collections.unmodifiableSet(flags);
        this.memoryType = memoryType;
        this.persistentMapping = persistentMapping;
    }

    /**
     * Throws for a size of zero or less, and when initial data is to be uploaded but TRANSFER_DST
     * is not among the usages. Unlike isValid(), it does not reject sizes above Integer.MAX_VALUE
     * or persistent mapping on GPU_ONLY memory.
     */
    public void validate(boolean hasInitialData) {
        if (this.size <= 0) throw new IllegalArgumentException("size must be greater than 0");
        if (hasInitialData && !this.usage.contains(BufferUsage.TRANSFER_DST)) {
            throw new IllegalArgumentException("usage must contain TRANSFER_DST_BIT when uploading initial CPU data");
        }
    }

    /**
     * Accepts sizes from 1 to Integer.MAX_VALUE and refuses persistent mapping on GPU_ONLY memory;
     * for example createVertexBuffer(64).persistentMapping(true).build() is not valid, while the
     * same builder with CPU_VISIBLE_READ_WRITE memory is.
     */
    public boolean isValid() {
        if (this.size <= 0) return false;
        if (this.size > Integer.MAX_VALUE) return false;
        if (this.usage == null) return false;
        if (this.memoryType == null) return false;
        return !this.persistentMapping || this.memoryType != MemoryType.GPU_ONLY;
    }

    public static Builder createVertexBuffer(long size) {
        return builder().size(size).usage(BufferUsages.VERTEX_BUFFER_USAGE).memoryType(MemoryType.GPU_ONLY);
    }

    public static Builder createIndexBuffer(long size) {
        return builder().size(size).usage(BufferUsages.INDEX_BUFFER_USAGE).memoryType(MemoryType.GPU_ONLY);
    }

    public static Builder createStagingBuffer(long size) {
        return builder().size(size).usage(BufferUsages.TRANSFER_SRC_USAGE).memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY);
    }

    public static Builder createStorageBuffer(long size) {
        return builder().size(size).usage(BufferUsages.STORAGE_BUFFER_USAGE).memoryType(MemoryType.GPU_ONLY);
    }

    public static Builder createUploadBuffer(long size) {
        return builder().size(size).usage(BufferUsages.TRANSFER_SRC_USAGE).memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY).persistentMapping(true);
    }

    public static Builder createReadWriteBuffer(long size) {
        return builder().size(size).usage(BufferUsages.TRANSFER_SRC_USAGE).memoryType(MemoryType.CPU_VISIBLE_READ_WRITE).persistentMapping(true);
    }

    public static Builder createIndirectBuffer(long size) {
        return builder().size(size).usage(BufferUsages.INDIRECT_USAGE).memoryType(MemoryType.GPU_ONLY);
    }

    /**
     * Unlike builder(), which defaults to GPU_ONLY and no persistent mapping, this preset picks
     * CPU-visible sequential-write memory kept mapped, and copies the caller's usages into the
     * builder's own set.
     */
    public static Builder createBuffer(long size, Collection<BufferUsage> usage) {
        return builder().size(size).usage(usage).memoryType(MemoryType.CPU_VISIBLE_SEQUENTIAL_WRITE_ONLY).persistentMapping(true);
    }

    /**
     * The three default helpers supply the values build() uses for properties a builder never set.
     */
    private static Set<BufferUsage> emptyUsage() {
        return Collections.emptySet();
    }

    private static MemoryType defaultMemoryType() {
        return MemoryType.GPU_ONLY;
    }

    private static boolean defaultPersistentMapping() {
        return false;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Passes every field through the setters, so the new builder holds its own usage copy and
     * marks all properties as set; building it unchanged gives a desc equal to this one.
     */
    public Builder toBuilder() {
        return new Builder().size(this.size).usage(this.usage).memoryType(this.memoryType).persistentMapping(this.persistentMapping);
    }

    public long getSize() {
        return this.size;
    }

    public Set<BufferUsage> getUsage() {
        return this.usage;
    }

    public MemoryType getMemoryType() {
        return this.memoryType;
    }

    public boolean isPersistentMapping() {
        return this.persistentMapping;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof BufferDesc)) return false;
        final BufferDesc other = (BufferDesc) o;
        if (this.getSize() != other.getSize()) return false;
        if (this.isPersistentMapping() != other.isPersistentMapping()) return false;
        // Set.equals compares elements, so an empty EnumSet from usage() equals the empty default
        // set from build().
        final Object this$usage = this.getUsage();
        final Object other$usage = other.getUsage();
        if (this$usage == null ? other$usage != null : !this$usage.equals(other$usage)) return false;
        final Object this$memoryType = this.getMemoryType();
        final Object other$memoryType = other.getMemoryType();
        return this$memoryType == null ? other$memoryType == null : this$memoryType.equals(other$memoryType);
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final long $size = this.getSize();
        // The long size is folded into an int by XOR of its high and low halves; for size
        // 0x100000001 that is 0x1 ^ 0x100000001 = 0x100000000, which casts to 0.
        result = result * PRIME + (int) ($size >>> 32 ^ $size);
        result = result * PRIME + (this.isPersistentMapping() ? 79 : 97);
        final Object $usage = this.getUsage();
        result = result * PRIME + ($usage == null ? 43 : $usage.hashCode());
        final Object $memoryType = this.getMemoryType();
        result = result * PRIME + ($memoryType == null ? 43 : $memoryType.hashCode());
        return result;
    }

    public String toString() {
        return "RhiBufferDesc(size=" + this.getSize() + ", flags=" + this.getUsage() + ", memoryType=" + this.getMemoryType() + ", persistentMapping=" + this.isPersistentMapping() + ")";
    }

    /**
     * Each optional property has a matching Set flag so build() can tell an explicit value from an
     * unset one; size has no flag and stays 0 unless set, which validate() rejects.
     */
    public static class Builder {
        private long size;
        private boolean usageSet;
        private Set<BufferUsage> usageFlags;
        private boolean memoryTypeSet;
        private MemoryType memoryType;
        private boolean persistentSet;
        private boolean persistentMapping;

        public Builder addUsage(BufferUsage flag) {
            // The first usage call replaces the null field with an empty EnumSet; later calls add
            // to it, so usages from addUsage, addUsages and usage accumulate rather than replace
            // each other. EnumSet throws NullPointerException for a null element.
            if (!this.usageSet) {
                this.usageFlags = EnumSet.noneOf(BufferUsage.class);
            }
            this.usageSet = true;
            this.usageFlags.add(flag);
            return this;
        }

        public Builder addUsages(BufferUsage... args) {
            if (!this.usageSet) {
                this.usageFlags = EnumSet.noneOf(BufferUsage.class);
            }

            this.usageSet = true;
            this.usageFlags.addAll(Arrays.asList(args));
            return this;
        }

        public Builder usage(Collection<BufferUsage> flags) {
            if (!this.usageSet) {
                this.usageFlags = EnumSet.noneOf(BufferUsage.class);
            }
            this.usageSet = true;
            this.usageFlags.addAll(flags);
            return this;
        }

        private Builder addUsageSet(EnumSet<BufferUsage> flags) {
            return this.usage(flags);
        }

        Builder() {
        }

        public Builder size(long size) {
            this.size = size;
            return this;
        }

        public Builder memoryType(MemoryType memoryType) {
            // An explicit null is kept rather than replaced by the default, and is passed on to
            // the constructor's null check.
            this.memoryType = memoryType;
            this.memoryTypeSet = true;
            return this;
        }

        public Builder persistentMapping(boolean persistentMapping) {
            this.persistentMapping = persistentMapping;
            this.persistentSet = true;
            return this;
        }

        /**
         * A copy of the builder's own set is handed over, so the built desc and this builder do not
         * share it.
         */
        public BufferDesc build() {
            Set<BufferUsage> usageValue = this.usageFlags;
            if (this.usageSet) {
                usageValue = EnumSet.copyOf(this.usageFlags);
            }
            // A builder with no usage call yields the shared empty set, so builder().build() gives
            // size 0, no usages, GPU_ONLY and no persistent mapping.
            if (!this.usageSet) {
                usageValue = BufferDesc.emptyUsage();
            }
            MemoryType memoryTypeValue = this.memoryType;
            if (!this.memoryTypeSet) {
                memoryTypeValue = BufferDesc.defaultMemoryType();
            }
            boolean persistentMappingValue = this.persistentMapping;
            if (!this.persistentSet) {
                persistentMappingValue = BufferDesc.defaultPersistentMapping();
            }
            return new BufferDesc(this.size, usageValue, memoryTypeValue, persistentMappingValue);
        }

        public String toString() {
            // Prints the raw fields, so unset usage and memory type show as null even though
            // build() would substitute defaults.
            return "RhiBufferDesc.RhiBufferDescBuilder(size=" + this.size + ", flags$value=" + this.usageFlags + ", memoryType$value=" + this.memoryType + ", persistentMapping$value=" + this.persistentMapping + ")";
        }
    }
}
