/*
 * Issues buffer and texture transfers on the current OpenGL context as each call is made, and
 * hands out slices of one persistently mapped staging buffer to callers that fill memory
 * themselves. createFence places aligned slices one after another in that buffer, wraps to the
 * start when it runs out, and records each slice in pendingAllocations. destroyFence, waitIdle and
 * destroy2 release those slices, and reset blocks until the GPU has finished queued work before a
 * wrapped region is reused. Texture uploads and reads put their GL calls between
 * applyPixelAlignment and restorePixelAlignment, which share the saved alignment fields. glState
 * is notified around every direct bind.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.EnumSet;
import java.util.Iterator;

@FeatureFlag
public final class GlRhiTransferQueue implements RhiCommandEncoder {

    /**
     * Assigned in the static initializer at the end of the class; StagingAllocation also reports
     * through it, so it is package-visible.
     */
    static final NamedPreconditions LOG;
    /**
     * 16777216 bytes is 16 MiB, the capacity used by the one-argument constructor and by create.
     */
    private static final long DEFAULT_STAGING_CAPACITY = 16777216L;
    private final RenderStateListener glState;

    /**
     * Null until the first createFence call; ensureStagingBuffer creates it, and destroy2 closes
     * it and sets it back to null.
     */
    private RhiBuffer stagingBuffer;
    /**
     * CPU view of the whole staging buffer; each allocation slices a duplicate of it, so this
     * view's own position and limit are never moved.
     */
    private ByteBuffer mappedStaging;
    /**
     * Next free byte in the staging buffer, left on a 256-byte boundary or at stagingCapacity
     * after each createFence; waitIdle and the wrap path set it back to 0.
     */
    private long stagingOffset;
    private final long stagingCapacity;
    /**
     * Holds each slice from createFence until destroyFence removes it, or until a wrap with live
     * slices, waitIdle or destroy2 releases and clears them all.
     */
    private final Deque<StagingAllocation> pendingAllocations;
    private long frameStartOffset;
    /**
     * Written by applyPixelAlignment and read back by restorePixelAlignment; there is only one
     * saved pair, so those two calls must not nest.
     */
    private int savedUnpackAlignment;
    private int savedPackAlignment;

    GlRhiTransferQueue(RenderStateListener glState) {
        this(glState, DEFAULT_STAGING_CAPACITY);
    }

    /**
     * No GL work happens here; the staging buffer is created only on the first createFence, and
     * stagingCapacity is otherwise only compared against request sizes.
     */
    GlRhiTransferQueue(RenderStateListener glState, long stagingCapacity) {
        this.glState = glState;
        this.stagingCapacity = stagingCapacity;
        this.stagingOffset = 0L;
        this.pendingAllocations = new ArrayDeque<>();
        this.frameStartOffset = 0L;
        this.stagingBuffer = null;
        this.mappedStaging = null;
    }

    public static GlRhiTransferQueue create(RenderStateListener glState) {
        return new GlRhiTransferQueue(glState);
    }

    @Override
    @MethodMarker
    public RhiTransferFuture writeBuffer(RhiBuffer destination, long offset, ByteBuffer data) {
        if (destination == null) {
            LOG.throwIllegalArgument("destination buffer cannot be null");
        }
        if (!destination.isValid()) {
            LOG.throwIllegalState("destination buffer is not valid");
        }
        if (data == null) {
            LOG.throwIllegalArgument("data cannot be null");
        }
        if (data.remaining() <= 0) {
            LOG.throwIllegalArgument("data buffer is empty");
        }
        if (offset < 0L) {
            LOG.throwIllegalArgument("offset must be non-negative: {}", offset);
        }
        long bufferSize = destination.getSize();
        int dataSize = data.remaining();
        // The test subtracts instead of adding offset and dataSize, so a huge offset cannot
        // overflow; with bufferSize 1024 and offset 1000, 32 bytes fail because 32 > 24, while 24
        // bytes fit exactly.
        if (offset > bufferSize || dataSize > bufferSize - offset) {
            LOG.throwIllegalArgument("upload would exceed buffer size: offset={}, dataSize={}, bufferSize={}", offset, dataSize, bufferSize);
        }
        // The cast below needs the GL implementation, because only it supplies the handle and id
        // passed to the backend.
        if (!(destination instanceof GlRhiBuffer)) {
            LOG.throwIllegalArgument("destination buffer must be a GlRhiBuffer, got: {}", destination.getClass().getName());
        }
        GlRhiBuffer glDestination = (GlRhiBuffer) destination;
        BufferBackend backend = GlCompatBridge.getInstance().getBufferBackend();
        backend.uploadSubData(this.glState, glDestination.getBufferHandle(), glDestination.getId(), offset, data);
        return RhiTransferFuture.COMPLETED;
    }

    @Override
    @MethodMarker
    public RhiTransferFuture copyBuffer(RhiBuffer src, long srcOffset, RhiBuffer dst, long dstOffset, long size) {
        if (src == null || !src.isValid()) {
            LOG.throwIllegalArgument("source buffer invalid");
        }
        if (dst == null || !dst.isValid()) {
            LOG.throwIllegalArgument("dest buffer invalid");
        }
        if (size <= 0L) {
            LOG.throwIllegalArgument("size must be positive: {}", size);
        }
        // Same overflow-safe range test as in writeBuffer, made once for each side.
        if (srcOffset < 0L || srcOffset > src.getSize() || size > src.getSize() - srcOffset) {
            LOG.throwIllegalArgument("source range exceeds buffer: offset={}, size={}, bufferSize={}", srcOffset, size, src.getSize());
        }
        if (dstOffset < 0L || dstOffset > dst.getSize() || size > dst.getSize() - dstOffset) {
            LOG.throwIllegalArgument("dest range exceeds buffer: offset={}, size={}, bufferSize={}", dstOffset, size, dst.getSize());
        }
        if (!(src instanceof GlRhiBuffer)) {
            LOG.throwIllegalArgument("source buffer must be a GlRhiBuffer, got: {}", src.getClass().getName());
        }
        if (!(dst instanceof GlRhiBuffer)) {
            LOG.throwIllegalArgument("destination buffer must be a GlRhiBuffer, got: {}", dst.getClass().getName());
        }
        GlRhiBuffer srcBuf = (GlRhiBuffer) src;
        GlRhiBuffer dstBuf = (GlRhiBuffer) dst;
        // Overlap matters only when both wrappers name the same GL buffer id. Ranges are
        // half-open, so src [0,64) with dst [32,96) is rejected (0 < 96 and 32 < 64), while dst
        // [64,128) passes because 64 < 64 is false.
        if (srcBuf.getId() == dstBuf.getId()) {
            long srcEnd = srcOffset + size;
            long dstEnd = dstOffset + size;
            if (srcOffset < dstEnd && dstOffset < srcEnd) {
                LOG.throwIllegalArgument("copyBuffer with overlapping ranges in same buffer: src=[{},{}), dst=[{},{})", srcOffset, srcEnd, dstOffset, dstEnd);
            }
        }
        // glState hears of both copy targets before they are bound, and the finally block undoes
        // them in reverse order even if a GL call throws.
        this.glState.onBindShader(BufferTarget.COPY_READ_BUFFER);
        this.glState.onBindShader(BufferTarget.COPY_WRITE_BUFFER);
        try {
            org.lwjgl.opengl.GL15.glBindBuffer(BufferTarget.COPY_READ_BUFFER.getTarget(), srcBuf.getId());
            org.lwjgl.opengl.GL15.glBindBuffer(BufferTarget.COPY_WRITE_BUFFER.getTarget(), dstBuf.getId());
            org.lwjgl.opengl.GL31.glCopyBufferSubData(BufferTarget.COPY_READ_BUFFER.getTarget(), BufferTarget.COPY_WRITE_BUFFER.getTarget(), srcOffset, dstOffset, size);
        } finally {
            this.glState.onUnbindShader(BufferTarget.COPY_WRITE_BUFFER);
            this.glState.onUnbindShader(BufferTarget.COPY_READ_BUFFER);
        }
        return RhiTransferFuture.COMPLETED;
    }

    @Override
    @MethodMarker
    public RhiTransferFuture writeTexture(Texture texture, RhiTextureUploadDesc desc, ByteBuffer data) {
        if (texture == null || !texture.isValid()) {
            LOG.throwIllegalArgument("texture invalid");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("upload desc cannot be null");
        }
        if (desc.getFormat() == null) {
            LOG.throwIllegalArgument("format cannot be null");
        }
        if (desc.getDataType() == null) {
            LOG.throwIllegalArgument("dataType cannot be null");
        }
        if (desc.getWidth() <= 0 || desc.getHeight() <= 0) {
            LOG.throwIllegalArgument("upload dimensions must be positive: {}x{}", desc.getWidth(), desc.getHeight());
        }
        if (desc.getMipLevel() < 0) {
            LOG.throwIllegalArgument("mip level must be non-negative: {}", desc.getMipLevel());
        }
        if (data == null) {
            LOG.throwIllegalArgument("data cannot be null");
        }
        if (data.remaining() <= 0) {
            LOG.throwIllegalArgument("data buffer is empty");
        }
        // Uploads that are not 3D count a single slice, whatever getDepth returns.
        int depth = desc.is3D() ? desc.getDepth() : 1;
        // The factors are widened to long so that large regions cannot overflow int; a 256x256 2D
        // upload at 4 bytes per pixel needs 262144 bytes, and a larger remaining count is
        // accepted.
        long expectedSize = (long) desc.getWidth() * (long) desc.getHeight() * (long) depth * (long) desc.getFormat().getBytesPerPixel(desc.getDataType());
        if (data.remaining() < expectedSize) {
            LOG.throwIllegalArgument("data buffer too small: {} bytes, need {} bytes for {}x{}{}", data.remaining(), expectedSize, desc.getWidth(), desc.getHeight(), desc.is3D() ? "x" + desc.getDepth() : "");
        }
        if (!(texture instanceof GlRhiTexture)) {
            LOG.throwIllegalArgument("destination texture must be a GlRhiTexture, got: {}", texture.getClass().getName());
        }
        GlRhiTexture glTexture = (GlRhiTexture) texture;
        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        int textureId = glTexture.getId();
        // Alignment is changed before the upload and put back after it, so the context keeps the
        // pack and unpack alignment it had before the call.
        applyPixelAlignment(desc.getFormat());
        if (desc.isCube()) {
            uploadTextureLevel(glTexture, desc, data);
        } else if (desc.is3D()) {
            backend.uploadImage3D(this.glState, textureId, desc.getMipLevel(), desc.getXOffset(), desc.getYOffset(), desc.getZOffset(), desc.getWidth(), desc.getHeight(), desc.getDepth(), desc.getFormat().toGlFormat(), desc.getDataType().getGlEnum(), data);
        } else {
            backend.uploadImage2D(this.glState, textureId, desc.getMipLevel(), desc.getXOffset(), desc.getYOffset(), desc.getWidth(), desc.getHeight(), desc.getFormat().toGlFormat(), desc.getDataType().getGlEnum(), data);
        }
        restorePixelAlignment();
        return RhiTransferFuture.COMPLETED;
    }

    /**
     * Writes one cube face: the face index from the description is added to a base constant to
     * pick the face target for glTexSubImage2D, while the texture itself is bound to a separate
     * fixed target. onSetDepthFunc runs before the bind, and onDisableCull runs in finally, so it
     * happens even if the upload throws.
     */
    private void uploadTextureLevel(GlRhiTexture glTexture, RhiTextureUploadDesc desc, ByteBuffer data) {
        int faceTarget = 34069 + desc.getCubeFace();
        this.glState.onSetDepthFunc(34067);
        try {
            org.lwjgl.opengl.GL11.glBindTexture(34067, glTexture.getId());
            org.lwjgl.opengl.GL11.glTexSubImage2D(faceTarget, desc.getMipLevel(), desc.getXOffset(), desc.getYOffset(), desc.getWidth(), desc.getHeight(), desc.getFormat().toGlFormat(), desc.getDataType().getGlEnum(), data);
        } finally {
            this.glState.onDisableCull();
        }
    }

    @Override
    @MethodMarker
    public RhiTransferFuture writeTextureRegion(Texture texture, int mipLevel, PixelFormat format, ComponentType type, ByteBuffer data) {
        if (texture == null || !texture.isValid()) {
            LOG.throwIllegalArgument("texture invalid");
        }
        if (mipLevel < 0) {
            LOG.throwIllegalArgument("mip level must be non-negative: {}", mipLevel);
        }
        if (format == null) {
            LOG.throwIllegalArgument("format cannot be null");
        }
        if (type == null) {
            LOG.throwIllegalArgument("dataType cannot be null");
        }
        if (data == null) {
            LOG.throwIllegalArgument("data cannot be null");
        }
        if (data.remaining() <= 0) {
            LOG.throwIllegalArgument("data buffer is empty");
        }
        if (mipLevel >= texture.getDesc().getNumMips()) {
            LOG.throwIllegalArgument("mip level {} exceeds texture mips ({})", mipLevel, texture.getDesc().getNumMips());
        }
        RhiTextureDesc desc = texture.getDesc();
        // Each mip level halves the base size and is clamped to 1: a 256-wide texture is 32 wide
        // at mip 3, and a 4-wide texture is 1 wide at mip 3, where the shift alone would give 0.
        int width = Math.max(1, desc.getWidth() >> mipLevel);
        int height = Math.max(1, desc.getHeight() >> mipLevel);
        int layers = 1;
        // Layer count for the size check only: 3D depth shrinks with the mip like width does,
        // array layers do not, and each cube counts six faces.
        switch (desc.getTextureType()) {
            case TEXTURE_3D:
                layers = Math.max(1, desc.getDepth() >> mipLevel);
                break;
            case TEXTURE_2D_ARRAY:
                layers = desc.getArraySize();
                break;
            case TEXTURE_CUBE:
                layers = 6;
                break;
            case TEXTURE_CUBE_ARRAY:
                layers = desc.getArraySize() * 6;
                break;
            default:
                break;
        }
        long expectedSize = (long) width * (long) height * (long) layers * (long) format.getBytesPerPixel(type);
        if (data.remaining() < expectedSize) {
            LOG.throwIllegalArgument("data buffer too small: {} bytes, need {} bytes for mip {} ({}x{}{})", data.remaining(), expectedSize, mipLevel, width, height, layers > 1 ? "x" + layers : "");
        }
        if (!(texture instanceof GlRhiTexture)) {
            LOG.throwIllegalArgument("source texture must be a GlRhiTexture, got: {}", texture.getClass().getName());
        }
        GlRhiTexture glTexture = (GlRhiTexture) texture;
        applyPixelAlignment(format);
        // With direct state access the texture is read by name without any bind, so glState is not
        // notified on this path.
        if (org.lwjgl.opengl.GL.getCapabilities().GL_ARB_direct_state_access) {
            org.lwjgl.opengl.ARBDirectStateAccess.glGetTextureImage(glTexture.getId(), mipLevel, format.toGlFormat(), type.getGlEnum(), data);
        } else {
            int target = texture.getType().toGlTarget();
            this.glState.onSetDepthFunc(target);
            try {
                org.lwjgl.opengl.GL11.glBindTexture(target, glTexture.getId());
                if (target == 34067) {
                    // The legacy read takes one face at a time, so each face goes to its own
                    // consecutive slice of the buffer.
                    long faceSize = expectedSize / layers;
                    // For a 64x64 face at 4 bytes per pixel, expectedSize is 98304 and faceSize is
                    // 16384, so face 2 is written 32768 bytes past data's position; the duplicate
                    // leaves the caller's position and limit untouched.
                    for (int face = 0; face < 6; face++) {
                        ByteBuffer faceData = data.duplicate();
                        faceData.position(data.position() + (int) (face * faceSize));
                        org.lwjgl.opengl.GL11.glGetTexImage(34069 + face, mipLevel, format.toGlFormat(), type.getGlEnum(), faceData);
                    }
                } else {
                    org.lwjgl.opengl.GL11.glGetTexImage(target, mipLevel, format.toGlFormat(), type.getGlEnum(), data);
                }
            } finally {
                this.glState.onDisableCull();
            }
        }
        restorePixelAlignment();
        return RhiTransferFuture.COMPLETED;
    }

    @Override
    @MethodMarker
    public RhiTransferFuture copyTextureRegion(Texture src, int srcMip, int srcX, int srcY, int srcZ, Texture dst, int dstMip, int dstX, int dstY, int dstZ, int width, int height, int depth) {
        if (src == null || !src.isValid()) {
            LOG.throwIllegalArgument("source texture invalid");
        }
        if (dst == null || !dst.isValid()) {
            LOG.throwIllegalArgument("dest texture invalid");
        }
        if (srcMip < 0) {
            LOG.throwIllegalArgument("source mip level must be non-negative: {}", srcMip);
        }
        if (dstMip < 0) {
            LOG.throwIllegalArgument("dest mip level must be non-negative: {}", dstMip);
        }
        if (width <= 0 || height <= 0 || depth <= 0) {
            LOG.throwIllegalArgument("copy dimensions must be positive: {}x{}x{}", width, height, depth);
        }
        if (!(src instanceof GlRhiTexture)) {
            LOG.throwIllegalArgument("source texture must be a GlRhiTexture, got: {}", src.getClass().getName());
        }
        if (!(dst instanceof GlRhiTexture)) {
            LOG.throwIllegalArgument("destination texture must be a GlRhiTexture, got: {}", dst.getClass().getName());
        }
        GlRhiTexture srcTex = (GlRhiTexture) src;
        GlRhiTexture dstTex = (GlRhiTexture) dst;
        if (org.lwjgl.opengl.GL.getCapabilities().GL_ARB_copy_image) {
            org.lwjgl.opengl.ARBCopyImage.glCopyImageSubData(srcTex.getId(), src.getType().toGlTarget(), srcMip, srcX, srcY, srcZ, dstTex.getId(), dst.getType().toGlTarget(), dstMip, dstX, dstY, dstZ, width, height, depth);
            return RhiTransferFuture.COMPLETED;
        }
        throw new UnsupportedOperationException("Texture copy requires ARB_copy_image extension");
    }

    @Override
    public RhiTransferFuture readTexture(Texture texture) {
        if (texture == null || !texture.isValid()) {
            LOG.throwIllegalArgument("texture invalid");
        }
        if (!(texture instanceof GlRhiTexture)) {
            LOG.throwIllegalArgument("texture must be a GlRhiTexture, got: {}", texture.getClass().getName());
        }
        GlRhiTexture glTexture = (GlRhiTexture) texture;
        TextureBackend backend = GlCompatBridge.getInstance().getTextureBackend();
        backend.generateMipmaps(this.glState, texture.getType().toGlTarget(), glTexture.getId());
        return RhiTransferFuture.COMPLETED;
    }

    @Override
    public BufferMapping createFence(long size) {
        if (size <= 0L) {
            LOG.throwIllegalArgument("size must be positive: {}", size);
        }
        if (size > this.stagingCapacity) {
            LOG.throwIllegalArgument("requested size {} exceeds staging capacity {}", size, this.stagingCapacity);
        }
        ensureStagingBuffer();
        // A request that does not fit wraps to 0. If any pending slice is still valid, reset first
        // waits for the GPU, and then every pending slice is released and the list cleared. With
        // capacity 1000, offset 896 and size 200, the end at 1096 passes 1000, so the slice starts
        // at 0.
        if (this.stagingOffset + size > this.stagingCapacity) {
            boolean hasActiveAllocations = false;
            Iterator<StagingAllocation> it = this.pendingAllocations.iterator();
            while (true) {
                if (it.hasNext()) {
                    StagingAllocation alloc = it.next();
                    if (alloc.isValid()) {
                        hasActiveAllocations = true;
                        break;
                    }
                } else {
                    break;
                }
            }
            if (hasActiveAllocations) {
                reset();
                Iterator<StagingAllocation> it2 = this.pendingAllocations.iterator();
                while (it2.hasNext()) {
                    StagingAllocation alloc2 = it2.next();
                    alloc2.release();
                }
                this.pendingAllocations.clear();
            }
            this.stagingOffset = 0L;
        }
        long offset = this.stagingOffset;
        this.stagingOffset += size;
        // Rounds the next start up to a multiple of 256: after offset 0 with size 100, 100 + 255 =
        // 355, which masks down to 256, and an exact 256 stays 256. The clamp means a slice ending
        // near the top makes the next request wrap instead of starting past the end.
        long alignedEnd = (this.stagingOffset + 255) & (-256L);
        if (alignedEnd > this.stagingCapacity) {
            alignedEnd = this.stagingCapacity;
        }
        this.stagingOffset = alignedEnd;
        // ByteBuffer positions are int, so these checks reject slices that start or end past
        // Integer.MAX_VALUE, which can only happen with a capacity above 2 GiB.
        if (offset > 2147483647L) {
            LOG.throwIllegalState("staging offset {} exceeds int range", offset);
        }
        if (offset + size > 2147483647L) {
            LOG.throwIllegalState("staging range end {} exceeds int range", offset + size);
        }
        // The duplicate shares the mapped memory but has its own position and limit, so slice()
        // gives a view of exactly [offset, offset + size) indexed from 0.
        ByteBuffer buffer = this.mappedStaging.duplicate();
        buffer.position((int) offset);
        buffer.limit((int) (offset + size));
        ByteBuffer sliced = buffer.slice();
        StagingAllocation allocation = new StagingAllocation(this.stagingBuffer, offset, size, sliced);
        this.pendingAllocations.add(allocation);
        return allocation;
    }

    @Override
    public void destroyFence(BufferMapping allocation) {
        if (allocation == null) {
            LOG.throwIllegalArgument("allocation cannot be null");
        }
        if (allocation instanceof StagingAllocation) {
            StagingAllocation staging = (StagingAllocation) allocation;
            staging.release();
            this.pendingAllocations.remove(staging);
        }
    }

    /**
     * Creates the staging buffer once through RenderDevice and maps it for write, persistent and
     * coherent access; that single mapping is reused until destroy2 unmaps it.
     */
    private void ensureStagingBuffer() {
        if (this.stagingBuffer != null) {
            return;
        }
        RhiBufferDesc desc = RhiBufferDesc.stagingUpload(this.stagingCapacity).build();
        this.stagingBuffer = RenderDevice.getInstance().createBuffer("TransferQueue.Staging", desc);
        this.mappedStaging = this.stagingBuffer.map(EnumSet.of(BufferAccessFlag.WRITE, BufferAccessFlag.PERSISTENT, BufferAccessFlag.COHERENT));
    }

    @Override
    public void flush() {
    }

    @Override
    @MethodMarker
    public void reset() {
        flush();
        if (org.lwjgl.opengl.GL.getCapabilities().GL_ARB_sync) {
            long fence = org.lwjgl.opengl.GL32.glFenceSync(37143, 0);
            // GL reads the -1 timeout as the largest unsigned 64-bit value, so the wait does not
            // time out; the fence is deleted whatever the result.
            int waitResult = org.lwjgl.opengl.GL32.glClientWaitSync(fence, 1, -1L);
            if (waitResult == 37149) {
                DevLog.INSTANCE.logWarn("GlRhiTransferQueue", "glClientWaitSync returned GL_WAIT_FAILED - GPU sync may have failed");
            }
            org.lwjgl.opengl.GL32.glDeleteSync(fence);
        } else {
            org.lwjgl.opengl.GL11.glFinish();
        }
    }

    @Override
    public void waitIdle() {
        if (!this.pendingAllocations.isEmpty()) {
            int activeCount = 0;
            Iterator<StagingAllocation> it = this.pendingAllocations.iterator();
            while (it.hasNext()) {
                StagingAllocation alloc = it.next();
                if (alloc.isValid()) {
                    activeCount++;
                }
            }
            if (activeCount > 0) {
                DevLog.INSTANCE.logFormattedWarn("GlRhiTransferQueue", "beginFrame() invalidating {} active staging allocations - ensure allocations are released before frame end", activeCount);
                reset();
            }
            Iterator<StagingAllocation> it2 = this.pendingAllocations.iterator();
            while (it2.hasNext()) {
                StagingAllocation alloc2 = it2.next();
                alloc2.release();
            }
            this.pendingAllocations.clear();
        }
        this.stagingOffset = 0L;
    }

    @Override
    public void setWireframe(boolean enabled) {
        if (enabled) {
            flush();
        }
    }

    /**
     * Saves the current unpack and pack alignment into the fields, then sets both to the format's
     * recommended value.
     */
    private void applyPixelAlignment(PixelFormat format) {
        this.savedUnpackAlignment = org.lwjgl.opengl.GL11.glGetInteger(3317);
        this.savedPackAlignment = org.lwjgl.opengl.GL11.glGetInteger(3333);
        int recommendedAlignment = format.getRecommendedAlignment();
        org.lwjgl.opengl.GL11.glPixelStorei(3317, recommendedAlignment);
        org.lwjgl.opengl.GL11.glPixelStorei(3333, recommendedAlignment);
    }

    private void restorePixelAlignment() {
        org.lwjgl.opengl.GL11.glPixelStorei(3317, this.savedUnpackAlignment);
        org.lwjgl.opengl.GL11.glPixelStorei(3333, this.savedPackAlignment);
    }

    /**
     * Tears down the queue. Any pending allocation, valid or not, causes a warning and a GPU wait
     * before all of them are released, and then the staging buffer is unmapped and closed. An
     * unmap failure is only logged, and mappedStaging is cleared in finally so that close still
     * runs.
     */
    public void destroy2() {
        if (!this.pendingAllocations.isEmpty()) {
            DevLog.INSTANCE.logFormattedWarn("GlRhiTransferQueue", "destroy() called with {} active allocations - flushing to ensure GPU completion", Integer.valueOf(this.pendingAllocations.size()));
            reset();
            Iterator<StagingAllocation> it = this.pendingAllocations.iterator();
            while (it.hasNext()) {
                StagingAllocation alloc = it.next();
                alloc.release();
            }
            this.pendingAllocations.clear();
        }
        if (this.stagingBuffer != null) {
            if (this.mappedStaging != null) {
                try {
                    this.stagingBuffer.unmap();
                } catch (Exception e) {
                    DevLog.INSTANCE.logFormattedWarn("GlRhiTransferQueue", "Failed to unmap staging buffer during destroy: {}", e.getMessage());
                } finally {
                    this.mappedStaging = null;
                }
            }
            this.stagingBuffer.close();
            this.stagingBuffer = null;
        }
    }

    /**
     * A slice of the staging buffer handed out by createFence. It stays usable until release,
     * which drops the view, so getByteBuffer then fails its state check and isValid returns false;
     * buffer, offset and size stay readable after release.
     */
    static final class StagingAllocation implements BufferMapping {

        private final RhiBuffer buffer;
        private final long offset;
        private final long size;
        private ByteBuffer byteBuffer;
        private boolean valid;

        StagingAllocation(RhiBuffer buffer, long offset, long size, ByteBuffer byteBuffer) {
            this.buffer = buffer;
            this.offset = offset;
            this.size = size;
            this.byteBuffer = byteBuffer;
            this.valid = true;
        }

        @Override
        public RhiBuffer getBuffer() {
            return this.buffer;
        }

        @Override
        public long getOffset() {
            return this.offset;
        }

        @Override
        public long getSize() {
            return this.size;
        }

        @Override
        public ByteBuffer getByteBuffer() {
            if (!this.valid) {
                GlRhiTransferQueue.LOG.throwIllegalState("allocation has been released");
            }
            return this.byteBuffer;
        }

        @Override
        public boolean isValid() {
            return this.valid;
        }

        void release() {
            this.valid = false;
            this.byteBuffer = null;
        }
    }

    static {
        // Runs when the class loads, so LOG is set before any instance or StagingAllocation can
        // use it.
        LOG = Assertions.assertThat("GlRhiTransferQueue");
    }
}
