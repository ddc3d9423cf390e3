/*
 * Creates GL buffer objects through the buffer backend from GlCompatBridge and records each one's
 * target, size and whether its storage is immutable. Writes, maps and unmaps also go through that
 * backend. Each backend call that takes a listener gets one from listenerFor, so the StateManager
 * brackets the bind. The GL name is held by GlResource, which is given glDeleteBuffers as its
 * delete function.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.EnumSet;

import org.lwjgl.opengl.GL15;

public class GlBuffer extends GlResource implements GlIdentifiable {

    private final BufferTarget bufferHandle;
    private final long sizeBytes;
    private final boolean immutable;

    private GlBuffer(final BufferTarget target, long size, boolean immutable, int id) {
        super(id, GL15::glDeleteBuffers);
        this.bufferHandle = target;
        this.sizeBytes = size;
        this.immutable = immutable;
    }

    /**
     * The allocation path depends on driver support. With buffer storage, the size and the
     * combined flags go to allocateData and the buffer is marked immutable. Without it, setData or
     * setDataSize with GL_DYNAMIC_DRAW is used and the buffer stays writable.
     */
    public static GlBuffer create(final StateManager stateManager, final BufferTarget target, final long sizeBytes,
            final EnumSet<BufferStorageFlag> glBufferStorageFlags, final ByteBuffer initialData) {
        BufferBackend backend = GlCompatBridge.getInstance().getBufferBackend();
        RenderStateListener listener = listenerFor(stateManager);

        int bufferId = backend.createBuffer();
        // Either the extension string or a GlInfo version of 44 or more selects the storage path.
        final boolean storageSupported =
                GlInfo.getExtensions().contains("GL_ARB_buffer_storage") || GlInfo.getGlVersion() >= 44;
        if (storageSupported) {
            // The flag set is folded into one bitfield by OR: enums 1 and 2 give 3, and an empty
            // set gives 0.
            backend.allocateData(listener, target, bufferId, sizeBytes,
                    glBufferStorageFlags.stream().mapToInt(BufferStorageFlag::getGlEnum).reduce(0, (i, j) -> i | j));
            // Initial data is written once, at offset 0, after allocation. The buffer returned is
            // immutable, so upload refuses any later write.
            if (initialData != null) {
                backend.updateData(listener, target, bufferId, 0L, initialData);
            }
        } else {
            if (initialData != null) {
                backend.setData(listener, target, bufferId, initialData, GL15.GL_DYNAMIC_DRAW);
            } else {
                // Without data only sizeBytes is reserved. With data the backend receives the
                // ByteBuffer, and sizeBytes is not passed.
                backend.setDataSize(listener, target, bufferId, sizeBytes, GL15.GL_DYNAMIC_DRAW);
            }
        }

        return new GlBuffer(target, sizeBytes, storageSupported, bufferId);
    }

    public static GlBuffer createWithUsage(StateManager stateManager, final BufferTarget target,
            final long sizeBytes, final BufferUsage2 usage, final ByteBuffer initialData) {
        BufferBackend backend = GlCompatBridge.getInstance().getBufferBackend();
        int bufferId = backend.createBuffer();
        // sizeBytes is not passed to the backend here; it is only recorded for getSize, and the
        // buffer is always marked mutable.
        backend.setData(listenerFor(stateManager), target, bufferId, initialData, usage.getGlEnum());
        return new GlBuffer(target, sizeBytes, false, bufferId);
    }

    public BufferTarget getTarget() {
        return this.bufferHandle;
    }

    public long getSize() {
        return this.sizeBytes;
    }

    public boolean isImmutable() {
        return this.immutable;
    }

    public void upload(StateManager stateManager, long offset, ByteBuffer data) {
        // Buffers made on the storage path reject updates here with UnsupportedOperationException.
        if (this.immutable) {
            throw new UnsupportedOperationException("Buffer is immutable (glBufferStorage).");
        }
        GlCompatBridge.getInstance().getBufferBackend().updateData(listenerFor(stateManager), this.bufferHandle, this.getId(), offset, data);
    }

    public ByteBuffer map(StateManager stateManager, int access) {
        return GlCompatBridge.getInstance().getBufferBackend().mapBuffer(listenerFor(stateManager), this.bufferHandle, this.getId(), access);
    }

    public ByteBuffer mapRange(StateManager stateManager, long offset, long length, int access) {
        return GlCompatBridge.getInstance().getBufferBackend().mapBufferRange(listenerFor(stateManager), this.bufferHandle, this.getId(), offset, length, access);
    }

    public void invalidateRange(StateManager stateManager, long offset, long length) {
        GlCompatBridge.getInstance().getBufferBackend().flushMappedRange(listenerFor(stateManager), this.bufferHandle, this.getId(), offset, length);
    }

    public void invalidate(StateManager stateManager) {
        GlCompatBridge.getInstance().getBufferBackend().unmapBuffer(listenerFor(stateManager), this.bufferHandle, this.getId());
    }

    @Override
    public int getId() {
        // The GL name is the handle GlResource received from the constructor.
        return super.getHandle();
    }

    /**
     * The backends report buffer binds to a RenderStateListener: the bind is recorded in the state
     * manager and the previous binding restored after the call.
     */
    private static RenderStateListener listenerFor(StateManager stateManager) {
        return new NoOpRenderStateListener() {
            @Override
            public void onBindShader(BufferTarget target) {
                stateManager.saveBufferBinding(target);
            }

            @Override
            public void onUnbindShader(BufferTarget target) {
                stateManager.restoreBufferBinding(target);
            }
        };
    }
}
