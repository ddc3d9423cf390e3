package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.Set;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL31;

/**
 * Interface for GPU buffer management operations.
 */
@ApiStatus.Internal
public interface GlBufferOperations {

    /**
     * Returns the native buffer ID.
     */
    int getBufferId();

    /**
     * Generates new native buffer IDs.
     */
    void genBuffers(IntBuffer ids);

    void bindBuffer(int target);

    /**
     * Deletes native buffers.
     */
    void deleteBuffers(IntBuffer ids);

    /**
     * Binds a buffer to the given target.
     *
     * @param ctx      the GL state manager context
     * @param target   GL buffer target
     * @param bufferId native buffer ID
     */
    void bindIndexed(GlStateSnapshot ctx, int target, int bufferId);

    /**
     * Unbinds the given target.
     *
     * @param ctx    the GL state manager context
     * @param target GL buffer target
     */
    void unbindIndexed(GlStateSnapshot ctx, int target);

    /**
     * Binds the copy read and copy write targets.
     *
     * @param ctx         the GL state manager context
     * @param readBuffer  native buffer ID for the copy read target
     * @param writeBuffer native buffer ID for the copy write target
     */
    default void bindRange(GlStateSnapshot ctx, int readBuffer, int writeBuffer) {
        // The read buffer is bound before the write buffer. unbindAll clears the same two targets.
        bindIndexed(ctx, GL31.GL_COPY_READ_BUFFER, readBuffer);
        bindIndexed(ctx, GL31.GL_COPY_WRITE_BUFFER, writeBuffer);
    }

    /**
     * Unbinds the copy read and copy write targets.
     *
     * @param ctx the GL state manager context
     */
    default void unbindAll(GlStateSnapshot ctx) {
        // Both copy targets are cleared, whichever buffers were bound to them.
        unbindIndexed(ctx, GL31.GL_COPY_READ_BUFFER);
        unbindIndexed(ctx, GL31.GL_COPY_WRITE_BUFFER);
    }

    /**
     * Creates storage with initial data; used when {@link #isPersistentMapped()} is true.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param data the data to upload
     * @param flags GL storage flags
     */
    void bufferData(int target, int bufferId, ByteBuffer data, int flags);

    /**
     * Creates storage of the given size; used when {@link #isPersistentMapped()} is true.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param size buffer size in bytes
     * @param flags GL storage flags
     */
    void bufferAllocate(int target, int bufferId, long size, int flags);

    /**
     * Uploads initial data; used when {@link #isPersistentMapped()} is false.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param data the data to upload
     * @param usage GL usage hint
     */
    void bufferSubData(int target, int bufferId, ByteBuffer data, int usage);

    /**
     * Allocates the given size; used when {@link #isPersistentMapped()} is false.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param size buffer size in bytes
     * @param usage GL usage hint
     */
    void bufferSubAllocate(int target, int bufferId, long size, int usage);

    void mapRangeCopy(int target, int bufferId, long offset, long length, long writePointer);

    /**
     * Maps a buffer range and returns a ByteBuffer.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param offset byte offset
     * @param length byte length
     * @param access GL access flags
     * @param reuse optional ByteBuffer to reuse, or null
     * @return mapped ByteBuffer
     */
    ByteBuffer mapRange(int target, int bufferId, long offset, long length, int access, @Nullable ByteBuffer reuse);

    /**
     * Maps a buffer range and returns the native address.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param offset byte offset
     * @param length byte length
     * @param access GL access flags
     * @return native pointer to mapped data
     */
    long mapRangeLong(int target, int bufferId, long offset, long length, int access);

    /**
     * Flushes a mapped buffer range.
     *
     * @param target GL buffer target
     * @param bufferId native buffer ID
     * @param offset byte offset
     * @param length byte length
     */
    void flushRange(int target, int bufferId, long offset, long length);

    void invalidateRange(int target, int bufferId);

    void copyRange(int target, int bufferId, long readOffset, long writeOffset, long size);

    int clientWaitSync(int syncObj, int flags, int timeout);

    /**
     * Decides which pair of storage methods createBuffer uses.
     */
    boolean isPersistentMapped();

    /**
     * Binds the buffer to the target derived from the descriptor, creates its storage
     * and unbinds the target again.
     *
     * @param ctx         the GL state manager context
     * @param desc        buffer descriptor (size, usage flags, memory type)
     * @param bufferId    native buffer ID to configure
     * @param staging     whether the storage is created with the client storage bit
     * @param initialData optional initial data (null to only allocate)
     */
    default void createBuffer(GlStateSnapshot ctx, BufferDesc desc, int bufferId,
                             boolean staging, @Nullable ByteBuffer initialData) {
        // The target comes from the usage set alone, so a buffer with several usages is created
        // through one target.
        int glTarget = toGlTarget(desc.getUsage());
        // The finally block unbinds the target even when creating storage throws, so no binding is
        // left behind.
        try {
            bindIndexed(ctx, glTarget, bufferId);
            // The persistent path passes storage flags and the other path passes a usage hint. In
            // each path, initialData being null decides between upload and size-only allocation.
            if (isPersistentMapped()) {
                int storageFlags = buildStorageFlags(desc.getMemoryType(), staging,
                        desc.isPersistentMapping());
                if (initialData != null) {
                    bufferData(glTarget, bufferId, initialData, storageFlags);
                } else {
                    bufferAllocate(glTarget, bufferId, desc.getSize(), storageFlags);
                }
            } else {
                int usageHint = buildUsageHint(desc.getMemoryType());
                if (initialData != null) {
                    bufferSubData(glTarget, bufferId, initialData, usageHint);
                } else {
                    bufferSubAllocate(glTarget, bufferId, desc.getSize(), usageHint);
                }
            }
        } finally {
            unbindIndexed(ctx, glTarget);
        }
    }

    // ---- GL buffer-target / buffer-flag constant helpers ----

    static int toGlTarget(Set<BufferUsage> usage) {
        // Checks run in this order, so the first match wins. For example, {INDEX, UNIFORM_BUFFER}
        // gives GL_ELEMENT_ARRAY_BUFFER.
        if (usage.contains(BufferUsage.VERTEX)) {
            return 34962; // GL_ARRAY_BUFFER
        } else if (usage.contains(BufferUsage.INDEX)) {
            return 34963; // GL_ELEMENT_ARRAY_BUFFER
        } else if (usage.contains(BufferUsage.UNIFORM_BUFFER)) {
            return 35345; // GL_UNIFORM_BUFFER
        } else if (usage.contains(BufferUsage.STORAGE_BUFFER)) {
            return 37074; // GL_SHADER_STORAGE_BUFFER
        } else if (usage.contains(BufferUsage.INDIRECT)) {
            return 36671; // GL_DRAW_INDIRECT_BUFFER
        }
        // An empty set, or one with none of the listed usages, falls back to the copy-write
        // target.
        return 36663; // GL_COPY_WRITE_BUFFER
    }

    /**
     * The flags combine bitwise. For example, host-writable with staging and persistent mapping
     * gives 0x102 | 0x200 | 0x40 | 0x80 = 0x3C2, and read plus write alone gives 0x103.
     */
    static int buildStorageFlags(MemoryType memoryType, boolean staging,
                                 boolean persistentMap) {
        int flags = 0;

        if (memoryType == MemoryType.CPU_VISIBLE_READ_WRITE) {
            flags |= 0x1; // GL_MAP_READ_BIT
        }

        if (memoryType.isCpuVisible()) {
            flags |= 0x102; // GL_MAP_WRITE_BIT | GL_DYNAMIC_STORAGE_BIT
        }

        if (staging) {
            flags |= 0x200; // GL_CLIENT_STORAGE_BIT
        }

        // The persistent and coherent bits are added whatever the read and write flags are.
        if (persistentMap) {
            flags |= 0x40 | 0x80; // GL_MAP_PERSISTENT_BIT | GL_MAP_COHERENT_BIT
        }

        return flags;
    }

    static int buildUsageHint(MemoryType memoryType) {
        // Write takes precedence over read, so memory the host can both read and write gets
        // GL_STREAM_DRAW.
        if (memoryType.isCpuVisible()) {
            return 35040; // GL_STREAM_DRAW
        } else if (memoryType == MemoryType.CPU_VISIBLE_READ_WRITE) {
            return 35041; // GL_STREAM_READ
        }
        return 35044; // GL_STATIC_DRAW
    }
}
