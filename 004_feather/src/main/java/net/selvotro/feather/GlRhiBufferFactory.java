package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL44;

/**
 * Internal factory for creating and wrapping OpenGL buffers.
 *
 * @see GlRhiDevice
 */
final class GlRhiBufferFactory {

    private static final NamedPreconditions LOGGER = PreconditionsFactory.assertThat("GlRhiBufferFactory");

    private GlRhiBufferFactory() {
        // Utility class - not instantiable
    }

    /**
     * Creates a new buffer from descriptor and optional initial data.
     *
     * <p>Delegates to {@link BufferBackend} for GL calls, uses {@link LeakTracker}
     * for lifecycle tracking.</p>
     *
     * @param name        debug name (non-null)
     * @param stateManager caller's state manager
     * @param desc        buffer descriptor (non-null, must be valid)
     * @param initialData initial data (null = no initial data)
     * @return opaque buffer object, or {@code null} on failure
     */
    @Nullable
    static GlRhiBuffer create(String name, RenderStateListener stateManager,
                                       RhiBufferDesc desc, @Nullable ByteBuffer initialData) {
        // All argument checks run before any GL object exists, so a rejected call allocates no
        // buffer id.
        if (name == null) {
            LOGGER.throwIllegalArgument("name cannot be null");
            return null;
        }
        if (stateManager == null) {
            LOGGER.throwIllegalArgument("stateManager cannot be null");
            return null;
        }
        if (desc == null) {
            LOGGER.throwIllegalArgument("desc cannot be null");
            return null;
        }
        if (!desc.isValid()) {
            LOGGER.throwIllegalArgument("invalid buffer descriptor: {}", desc);
            return null;
        }

        BufferBackend backend = GlCompatBridge.getInstance().getBufferBackend();

        // The id is created outside the try so the catch block can delete it.
        int bufferId = backend.createBuffer();
        BufferTarget target = targetToGl(desc.getUsage());

        try {
            // Returns true only when immutable buffer storage was used.
            boolean storageOwned = uploadData(stateManager, backend, bufferId, target, desc, initialData);

            LeakHandle deleter = createDeleter(name, bufferId);

            return new GlRhiBuffer(name, desc, bufferId, deleter, storageOwned, target);
        } catch (Exception e) {
            // No leak handle tracks the id yet, so it is deleted directly. Failures are logged and
            // reported as null, not rethrown.
            GL15.glDeleteBuffers(bufferId);
            LOGGER.logFormat("Failed to create buffer {}: {}", name, e.getMessage());
            return null;
        }
    }

    /**
     * Wraps an existing native buffer handle as a {@link GlRhiBuffer}.
     *
     * <p>The wrapped buffer does not own the GL object; its leak handle is a no-op.</p>
     *
     * @param name          debug name (non-null)
     * @param nativeHandle  native GL buffer handle (must be > 0)
     * @param desc          buffer descriptor describing the wrapped buffer
     * @return wrapped buffer (never null on success), null on failure
     */
    @Nullable
    static GlRhiBuffer wrapNativeHandle(String name, int nativeHandle, RhiBufferDesc desc) {
        if (name == null) {
            LOGGER.throwIllegalArgument("name cannot be null");
            return null;
        }
        if (desc == null) {
            LOGGER.throwIllegalArgument("desc cannot be null");
            return null;
        }
        if (nativeHandle <= 0) {
            LOGGER.throwIllegalArgument("Invalid native handle: {}", nativeHandle);
            return null;
        }
        // Needs a current GL context; a handle that is positive but unknown to GL is rejected.
        if (!GL15.glIsBuffer(nativeHandle)) {
            LOGGER.throwIllegalArgument("Native handle {} is not a valid GL buffer", nativeHandle);
            return null;
        }
        if (!desc.isValid()) {
            LOGGER.throwIllegalArgument("Invalid buffer descriptor: {}", desc);
            return null;
        }

        BufferTarget target = targetToGl(desc.getUsage());

        // No-op handle: disposing the wrapper never deletes a GL object it did not create.
        // storageOwned is always false here.
        LeakHandle deleter = LeakTracker.getInstance().getNoOpHandle();

        return new GlRhiBuffer(name, desc, nativeHandle, deleter, false, target);
    }

    // ==================== INTERNAL HELPERS ====================

    private static LeakHandle createDeleter(String name, int bufferId) {
        return LeakTracker.getInstance().track(
                () -> GL15.glDeleteBuffers(bufferId),
                "GlRhiBuffer{%s}".formatted(name)
        );
    }

    private static boolean uploadData(
            RenderStateListener stateManager,
            BufferBackend backend, int bufferId, BufferTarget target,
            RhiBufferDesc desc, @Nullable ByteBuffer initialData) {
        long size = desc.getSize();
        boolean storageOwned = false;

        // Buffer storage counts as available through the ARB extension or a GL version of at least
        // 4.4 (reported as 44).
        boolean hasBufferStorage = GlLimits.getExtensions().contains("GL_ARB_buffer_storage")
                || GlLimits.getGlVersion() >= 44;

        // Immutable descriptors fall back to a mutable data store when buffer storage is missing,
        // and storageOwned then stays false.
        if (desc.isImmutable() && hasBufferStorage) {
            int flags = bufferFlags(desc);
            if (initialData != null) {
                backend.storeData(stateManager, target, bufferId, initialData, flags);
            } else {
                backend.allocateData(stateManager, target, bufferId, size, flags);
            }
            storageOwned = true;
        } else {
            int usage = usageToGl(desc);
            if (initialData != null) {
                backend.setData(stateManager, target, bufferId, initialData, usage);
            } else {
                backend.setDataSize(stateManager, target, bufferId, size, usage);
            }
        }

        return storageOwned;
    }

    private static int bufferFlags(RhiBufferDesc desc) {
        int flags = 0;
        MemoryUsage memType = desc.getMemoryType();

        // Example: CPU_ONLY gets write, dynamic-storage and read bits. GPU_ONLY gets none of these
        // three.
        if (memType == MemoryUsage.CPU_TO_GPU || memType == MemoryUsage.CPU_ONLY) {
            flags |= GL30.GL_MAP_WRITE_BIT;
            flags |= GL44.GL_DYNAMIC_STORAGE_BIT;
        }
        if (memType == MemoryUsage.GPU_TO_CPU || memType == MemoryUsage.CPU_ONLY) {
            flags |= GL30.GL_MAP_READ_BIT;
        }
        // GL accepts the coherent bit only together with the persistent bit, so both are set at
        // once.
        if (desc.isPersistentMapping()) {
            flags |= GL44.GL_MAP_PERSISTENT_BIT;
            flags |= GL44.GL_MAP_COHERENT_BIT;
        }

        return flags;
    }

    private static int usageToGl(RhiBufferDesc desc) {
        MemoryUsage memType = desc.getMemoryType();

        // Exhaustive switch with no default: adding a MemoryUsage constant fails to compile until
        // it is mapped here.
        return switch (memType) {
            case GPU_ONLY -> BufferUsageHint.STATIC.getGlEnum();
            case CPU_TO_GPU -> BufferUsageHint.DYNAMIC.getGlEnum();
            // GPU_TO_CPU uses the raw GL_STREAM_READ hint instead of a BufferUsageHint value.
            case GPU_TO_CPU -> GL15.GL_STREAM_READ;
            case CPU_ONLY -> BufferUsageHint.STREAM.getGlEnum();
        };
    }

    /**
     * Maps {@link RhiBufferUsage} to the OpenGL {@link BufferTarget} bind point.
     *
     * @param usage buffer usage flag
     * @return corresponding GL bind target
     */
    static BufferTarget targetToGl(RhiBufferUsage usage) {
        // Exhaustive over RhiBufferUsage; a new constant must be given a bind point here.
        return switch (usage) {
            case VERTEX -> BufferTarget.ARRAY_BUFFER;
            case INDEX -> BufferTarget.ELEMENT_ARRAY_BUFFER;
            case UNIFORM -> BufferTarget.UNIFORM_BUFFER;
            case STORAGE -> BufferTarget.SHADER_STORAGE_BUFFER;
            case STAGING -> BufferTarget.COPY_WRITE_BUFFER;
            case INDIRECT -> BufferTarget.DRAW_INDIRECT_BUFFER;
            // GENERAL shares the array-buffer bind point with VERTEX.
            case GENERAL -> BufferTarget.ARRAY_BUFFER;
        };
    }
}
