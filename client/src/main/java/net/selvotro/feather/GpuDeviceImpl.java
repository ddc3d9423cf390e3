/*
 * Implements the device with bookkeeping only: factories return resource objects tied to
 * Switchable references from a ProfileService, draw and copy calls do nothing, and every transfer
 * reports TransferFuture.COMPLETED. Each texture receives a default view at creation through
 * attachBuffer, which raises the texture's view counter and submits a reference carrying
 * removeView as its action. Buffers gain direct memory on their first map, and the allocator
 * serves staging memory from one reused scratch buffer. The command encoder tracks one active
 * render pass at a time, which clears itself on close.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

/**
 * Headless device: resources are kept in CPU memory and no GPU work is done.
 */
@NotNullByDefault
public final class GpuDeviceImpl implements GpuDevice2 {

    /**
     * 1×1 description for the factories that receive no descriptor: createSizedBuffer,
     * createHandle and createRangeBuffer.
     */
    private static final TextureDesc DEFAULT_DESC = TextureDesc.builder()
            .width(1).height(1).build();

    /**
     * Supplies the Switchable reference each resource is built with: resources.current() for most
     * factories, submit for createProgram and for every view.
     */
    private final ProfileService resources = ProfileService.createDefault();
    private final CommandEncoderImpl commandEncoder = new CommandEncoderImpl();
    private final CopyEncoderImpl copyEncoder = new CopyEncoderImpl();
    /**
     * Owns the shared scratch memory, which release drops.
     */
    private final BufferAllocatorImpl bufferAllocator = new BufferAllocatorImpl();
    private final DeviceLimitsImpl limits = new DeviceLimitsImpl();
    private final RenderBackend2 backend;

    public GpuDeviceImpl(final RenderBackend2 type) {
        // The backend is only stored here and returned by getSamplerCache.
        this.backend = type;
    }

    @Override
    public DeviceCapabilities getContext() {
        return this.limits;
    }

    @Override
    public BufferAllocator getFeatures() {
        return this.bufferAllocator;
    }

    @Override
    public RenderBackend2 getSamplerCache() {
        return this.backend;
    }

    @Override
    public RhiTexture createProgram(final String label, final TextureDesc desc) {
        // Builds a texture whose reference comes from resources.submit with an empty action and
        // the label, rather than from the current reference.
        return createTextureImpl(label, desc, resources.submit(() -> {}, label));
    }

    @Override
    public TextureView2 attachBuffer(final RhiTexture attachment, final TextureViewDesc view) {
        // Only textures made by this device are accepted; any other RhiTexture subclass fails this
        // cast with ClassCastException.
        final GpuTextureImpl headless = (GpuTextureImpl) attachment;
        final RhiTexture.ViewCounter refCounter = headless.getViewCounter();
        // The counter rises before the reference is submitted, with removeView as its action and
        // the texture name plus " View" as its label.
        refCounter.addView();
        final Switchable reference = resources.submit(refCounter::removeView, attachment.getName() + " View");
        return new GpuTextureViewImpl(view, attachment, reference);
    }

    @Override
    public GpuSampler createTexture(final SamplerDesc state) {
        // The sampler is named by its descriptor's key string.
        return new SamplerImpl(state.toKeyString(), state, resources.current());
    }

    @Override
    public GpuBuffer2 createBuffer(final String name, final BufferDesc desc) {
        // No memory yet; BufferImpl allocates it on the first mapRange.
        return new BufferImpl(name, desc, resources.current());
    }

    @Override
    public GpuBuffer2 createBufferWithData(final String name, final BufferDesc desc, @Nullable final ByteBuffer data) {
        // The data argument is not read, so the result matches createBuffer.
        return createBuffer(name, desc);
    }

    @Override
    public VertexBufferBase createShader(final String label, final VertexDeclaration layout) {
        return new VertexArrayImpl(label, layout, resources.current());
    }

    @Override
    public ManagedResource2 createPipelineProgram(final String label, final PipelineDesc desc) {
        return new RenderPipelineImpl(desc, resources.current());
    }

    @Override
    public RhiTexture createIndexedBuffer(final String name, final int handleId, final TextureDesc desc) {
        // handleId is not read; the texture is built from desc like any other.
        return createTextureImpl(name, desc, resources.current());
    }

    @Override
    public RhiTexture createSizedBuffer(final String name, final int handleId) {
        return createTextureImpl(name, DEFAULT_DESC, resources.current());
    }

    @Override
    public RhiTexture createHandle(final int handle, final TextureTarget backendFormat) {
        // Named "External/" plus the handle, with the 1×1 default description.
        return createTextureImpl("External/" + handle, DEFAULT_DESC, resources.current());
    }

    @Override
    public TextureView2 attachIndexedBuffer(final RhiTexture texture, final int handleId, final TextureViewDesc view) {
        // Same as attachBuffer: the handle id is not read and the view counter rises.
        return attachBuffer(texture, view);
    }

    @Override
    public TextureView2 bindBuffer(final RhiTexture texture, final int handleId) {
        // Returns the texture's handle without adding to the view counter.
        return texture.getHandle();
    }

    @Override
    public GpuBuffer2 createIndexedView(final String label, final int handleId, final BufferDesc desc) {
        return createBuffer(label, desc);
    }

    @Override
    public GpuBuffer2 createView(final int handle, final BufferDesc backendFormat) {
        // Wrapped buffers are plain buffers named "External/" plus the handle.
        return createBuffer("External/" + handle, backendFormat);
    }

    @Override
    public RhiTexture createLongBuffer(final String name, final long vkImage, final int aspectMask, final TextureDesc desc) {
        // The vkImage and aspectMask values are not read.
        return createTextureImpl(name, desc, resources.current());
    }

    @Override
    public RhiTexture createRangeBuffer(final long vkImage, final int aspectMask) {
        return createTextureImpl("External/" + vkImage, DEFAULT_DESC, resources.current());
    }

    @Override
    public TextureView2 attachRangeBuffer(final RhiTexture texture, final long vkImageView, final TextureViewDesc desc) {
        // vkImageView is not read; a new counted view is created.
        return attachBuffer(texture, desc);
    }

    @Override
    public TextureView2 bindRange(final RhiTexture texture, final long vkImageView) {
        return texture.getHandle();
    }

    @Override
    public GpuBuffer2 createLongView(final String name, final long vkBuffer, final BufferDesc desc) {
        return createBuffer(name, desc);
    }

    @Override
    public GpuBuffer2 createLongHandleView(final long vkBuffer, final BufferDesc desc) {
        return createBuffer("External/" + vkBuffer, desc);
    }

    @Override
    public CommandEncoder2 getCommandQueue() {
        // The same encoder instance is returned on every call, so its active pass is shared by all
        // callers.
        return commandEncoder;
    }

    @Override
    public DrawCommandFactory getSurface() {
        return copyEncoder;
    }

    @Override
    public void endFrame() {
    }

    @Override
    public void swapBuffers() {
        // nothing is presented from a headless backend
    }

    @Override
    public void release() {
        // Only the allocator's scratch buffer is dropped; textures, buffers and views are left as
        // they are.
        bufferAllocator.close();
    }

    private GpuTextureImpl createTextureImpl(final String name, final TextureDesc desc, final Switchable reference) {
        // Every texture leaves here with one view already counted, its default view built from
        // desc.createViewInfo().
        final GpuTextureImpl texture = new GpuTextureImpl(name, desc, reference);
        texture.setDefaultView(attachBuffer(texture, desc.createViewInfo()));
        return texture;
    }

    static final class GpuTextureImpl extends RhiTexture {

        GpuTextureImpl(final String name, final TextureDesc desc, final Switchable reference) {
            super(name, desc, reference);
        }

        @Override
        public ViewCounter getViewCounter() {
            return super.getViewCounter();
        }

        void setDefaultView(final TextureView2 defaultView) {
            // Called once per texture, by createTextureImpl, right after the default view is
            // attached.
            this.handle = defaultView;
        }
    }

    static final class GpuTextureViewImpl extends TextureView2 {

        GpuTextureViewImpl(final TextureViewDesc desc, final RhiTexture texture, final Switchable reference) {
            super(desc, texture, reference);
        }
    }

    static final class SamplerImpl extends GpuSampler {

        SamplerImpl(final String name, final SamplerDesc desc, final Switchable reference) {
            super(name, desc, reference);
        }
    }

    /** Buffers are backed by direct memory, allocated on the first map. */
    static final class BufferImpl extends GpuBuffer2 {
        @Nullable
        private ByteBuffer data;
        /**
         * Set by mapRange and cleared by releaseHandle; data survives unmapping, so writes persist
         * across maps.
         */
        private boolean mapped;

        BufferImpl(final String name, final BufferDesc desc, final Switchable reference) {
            super(name, desc, reference);
        }

        @Override
        @Nullable
        public ByteBuffer mapRange(final long offset, final long length, @Nullable final Collection<BufferMapFlags> flags) {
            if (data == null) {
                // The whole buffer is allocated once, at getSize() cast to int; later maps reuse
                // it, and a direct buffer starts zero-filled.
                data = ByteBuffer.allocateDirect((int) getSize());
            }
            mapped = true;
            // The slice shares memory with data, so writes through it land in the buffer; offset
            // and length are cast to int.
            return MemoryUtil.memSlice(data, (int) offset, (int) length);
        }

        @Override
        public void invalidateRange(final long offset, final long length) {
        }

        @Override
        public void releaseHandle() {
            // Unmapping only clears the flag; the memory stays allocated.
            mapped = false;
        }

        @Override
        public boolean isMapped() {
            return mapped;
        }

        @Override
        public boolean copyFrom(final GpuBuffer2 other) {
            // Nothing is copied; the result is true only when other is this same buffer.
            return this == other;
        }
    }

    static final class VertexArrayImpl extends VertexBufferBase {

        VertexArrayImpl(final String label, final VertexDeclaration layout, final Switchable reference) {
            super(label, layout, reference);
        }

        @Override
        public void drawElements(final int streamIndex, final GpuBuffer2 buffer, final long offset) {
            // headless: nothing is drawn
        }

        @Override
        public void drawBuffer(final GpuBuffer2 buffer, final IndexType format, final long offset) {
            // headless: nothing is drawn
        }
    }

    static final class RenderPipelineImpl extends ManagedResource2 {
        /**
         * Holds the reference passed at construction; isAvailable reports whether it is active.
         */
        private final Switchable texture;

        RenderPipelineImpl(final PipelineDesc desc, final Switchable reference) {
            super(desc, reference);
            this.texture = reference;
        }

        @Override
        public boolean isAvailable() {
            return texture.isActive();
        }
    }

    static final class CommandEncoderImpl implements CommandEncoder2 {
        /**
         * At most one pass is tracked; createRenderPass replaces it and RenderPassImpl.close
         * clears it.
         */
        @Nullable
        private RenderPassImpl activePass;

        private CommandEncoderImpl() {
        }

        @Override
        public void submit() {
            // nothing was recorded, nothing to submit
        }

        @Override
        public void flush() {
        }

        @Override
        public void pushDebugGroup(final String label) {
        }

        @Override
        public void pushDebugGroup(final Supplier<String> label) {
        }

        @Override
        public void popDebugGroup() {
        }

        @Override
        public GpuCommandEncoder2 createRenderPass(@Nullable final Framebuffer2 target, @Nullable final ClearStates.Color2 @Nullable [] colorClear, @Nullable final ClearStates.DepthStencil depthClear) {
            // A null target throws IllegalArgumentException; the colour and depth clears are not
            // read.
            if (target == null) {
                throw new IllegalArgumentException("framebuffer cannot be null");
            }
            final RenderPassImpl pass = new RenderPassImpl(this, target);
            // A previous pass is replaced without being closed, and a later close of it leaves
            // this field alone.
            this.activePass = pass;
            return pass;
        }

        @Override
        public boolean isClosed() {
            // True whenever a pass is set; false before any pass is created and after the active
            // one closes.
            return this.activePass != null;
        }

        @Override
        @Nullable
        public GpuCommandEncoder2 getCurrentPass() {
            return activePass;
        }

        @Override
        public GpuCommandEncoder2 getLastPass() {
            final RenderPassImpl pass = this.activePass;
            // Unlike getCurrentPass, which returns null here, this throws IllegalStateException
            // when no pass is set.
            if (pass == null) {
                throw new IllegalStateException("No active render pass");
            }
            return pass;
        }

        @Override
        public void writeBuffer(@Nullable final RhiTextureClearDesc color, @Nullable final TextureView2 @Nullable ... textures) {
        }

        @Override
        public TransferFuture getDevice() {
            // Work is never pending, so the completed future is returned.
            return TransferFuture.COMPLETED;
        }
    }

    static final class RenderPassImpl implements GpuCommandEncoder2 {
        private final CommandEncoderImpl encoder;
        private final Framebuffer2 framebuffer;
        /**
         * Set by setPipeline and cleared by clearPipeline; the pipeline object itself is not kept.
         * isOpen reports this flag.
         */
        private boolean pipelineBound;

        RenderPassImpl(final CommandEncoderImpl context, final Framebuffer2 target) {
            this.encoder = context;
            this.framebuffer = target;
        }

        @Override
        public void setPipeline(final ManagedResource2 pipeline) {
            this.pipelineBound = true;
        }

        @Override
        public void clearPipeline() {
            this.pipelineBound = false;
        }

        @Override
        public void bindTexture(final String name, final TextureView2 texture, final GpuSampler sampler) {
        }

        @Override
        public void bindUniformBuffer(final String name, final GpuBuffer2 buffer) {
        }

        @Override
        public void bindStorageBuffer(final String name, final BufferView view) {
        }

        @Override
        public void bindVertexBuffer(final int slot, final GpuBuffer2 buffer, final long offset) {
        }

        @Override
        public void setIndexBuffer(final int slot) {
        }

        @Override
        public void bindIndexBuffer(final GpuBuffer2 buffer, final IndexType indexFormat, final long offset) {
            // headless: nothing is drawn
        }

        @Override
        public void draw() {
            // headless: nothing is drawn
        }

        @Override
        public void dispatch(final int firstVertex, final int vertexCount, final int instanceCount) {
            // headless: nothing is drawn
        }

        @Override
        public void drawIndexed(final int baseVertex, final int firstIndex, final int indexCount, final int instanceCount) {
            // headless: nothing is drawn
        }

        @Override
        public void setViewport(final int x, final int y, final int width, final int height) {
            // headless: nothing is drawn
        }

        @Override
        public void setScissor(final int x, final int y, final int width, final int height) {
            // headless: nothing is drawn
        }

        @Override
        public void disableScissor() {
            // headless: nothing is drawn
        }

        @Override
        public void setBlendConstants(final float r, final float g, final float b, final float a) {
            // headless: nothing is drawn
        }

        @Override
        public void pushDebugGroup(final String name) {
            // headless: nothing is drawn
        }

        @Override
        public void pushDebugGroup(final java.util.function.Supplier<String> name) {
            // headless: nothing is drawn
        }

        @Override
        public void popDebugGroup() {
            // headless: nothing is drawn
        }

        @Override
        public Framebuffer2 getRenderTarget() {
            return framebuffer;
        }

        @Override
        public boolean isOpen() {
            return this.pipelineBound;
        }

        @Override
        public void close() {
            // The identity check keeps a replaced pass from clearing the newer one. If pass A is
            // replaced by B and A.close() runs, activePass stays B.
            if (this.encoder.activePass == this) {
                this.encoder.activePass = null;
            }
        }
    }

    /**
     * Every transfer returns TransferFuture.COMPLETED without reading or writing any data.
     */
    static final class CopyEncoderImpl implements DrawCommandFactory {

        private CopyEncoderImpl() {
        }

        @Override
        public TransferFuture create(final BufferView dst, final ByteBuffer data) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture create(final BufferView src, final BufferView dst) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture create(final RhiTexture src, final BufferView dst, final RhiTextureToBufferCopyDesc desc) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture create(final RhiTexture dst, final RhiTextureUploadDesc desc, final ByteBuffer data) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture create(final RhiTexture src, final RhiTexture dst, final RhiTextureCopyDesc desc) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture create(final RhiTexture src, final RhiTexture dst, final RhiTextureBlitDesc desc) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public TransferFuture createView(final RhiTexture texture) {
            return TransferFuture.COMPLETED;
        }

        @Override
        public void submit() {
        }

        @Override
        public void finish() {
        }

        @Override
        public void dispose() {
            // stateless
        }
    }

    /**
     * Not static, because transientBuffer creates buffers through the enclosing device's
     * createBuffer.
     */
    final class BufferAllocatorImpl implements BufferAllocator {
        /**
         * One scratch buffer serves every request, and each slice starts at offset 0, so the
         * memory from one allocation is overwritten by the next.
         */
        @Nullable
        private ByteBuffer scratch;

        private BufferAllocatorImpl() {
        }

        private ByteBuffer scratchSlice(final long minLength) {
            ByteBuffer scratch = this.scratch;
            // Grows by replacing, never copying; the new capacity is the request or 64 KiB,
            // whichever is larger. A 100-byte request on an empty allocator creates 65536 bytes,
            // and a later 100000-byte request creates exactly 100000.
            if (scratch == null || scratch.capacity() < minLength) {
                scratch = ByteBuffer.allocateDirect((int) Math.max(minLength, 64 * 1024));
                this.scratch = scratch;
            }
            return MemoryUtil.memSlice(scratch, 0, (int) minLength);
        }

        private BufferView transientBuffer(final long size) {
            // Size is at least 1, so a zero-byte request still gets a 1-byte buffer.
            final BufferDesc init = BufferDesc.builder().size(Math.max(size, 1))
                    .build();
            // Each call creates a new buffer named "Transient" and returns its full view.
            return GpuDeviceImpl.this.createBuffer("Transient", init).getFullView();
        }

        @Override
        public ByteBuffer allocateBufferSized(final long size, final long alignment, final long minimumAllocation, final long elementSize) {
            // alignment and elementSize are not read; the length is the larger of size and
            // minimumAllocation.
            return scratchSlice(Math.max(size, minimumAllocation));
        }

        @Override
        public StagingAllocation allocateBlockSized(final long size, final long alignment, final long minimumAllocation, final long elementSize) {
            final long allocation = Math.max(size, minimumAllocation);
            final ByteBuffer memory = scratchSlice(allocation);
            // Pairs a transient buffer with the scratch slice's native address, both of the same
            // allocation size; the release action does nothing.
            return new StagingAllocation(transientBuffer(allocation), MemoryUtil.memAddress(memory), () -> {});
        }

        @Override
        public BufferView allocateRegionSized(final long size, final long alignment, final long minimumAllocation, final long elementSize) {
            return transientBuffer(Math.max(size, minimumAllocation));
        }

        @Override
        public StagingAllocation allocateSpanSized(final long size, final long alignment, final long minimumAllocation, final long elementSize) {
            // Behaves exactly like allocateBlockSized.
            return allocateBlockSized(size, alignment, minimumAllocation, elementSize);
        }

        @Override
        public BufferView allocateFromListSized(@Nullable final List<ByteBuffer> datas, final long alignment, final long minimumAllocation, final long elementSize) {
            // Sized from minimumAllocation alone; the data list is not read.
            return transientBuffer(minimumAllocation);
        }

        @Override
        public BufferView allocateCopyListSized(@Nullable final List<ByteBuffer> datas, final long alignment, final long minimumAllocation, final long elementSize) {
            return transientBuffer(minimumAllocation);
        }

        @Override
        public List<BufferView> allocateFromListBatch(@Nullable final List<ByteBuffer> datas, final long alignment) {
            // One transient buffer per input buffer.
            return transientViews(datas);
        }

        @Override
        public List<BufferView> allocateCopyListBatch(@Nullable final List<ByteBuffer> datas, final long alignment) {
            return transientViews(datas);
        }

        private List<BufferView> transientViews(@Nullable final List<ByteBuffer> datas) {
            if (datas == null) {
                // A null list throws IllegalArgumentException here, while the sized list methods
                // accept null.
                throw new IllegalArgumentException("data cannot be null");
            }
            final List<BufferView> views = new ArrayList<>(datas.size());
            for (final ByteBuffer data : datas) {
                // Sizes use remaining(), so a buffer already partly read gets a smaller view, and
                // an empty one gets 1 byte.
                views.add(transientBuffer(data.remaining()));
            }
            return views;
        }

        @Override
        public void discard() {
        }

        @Override
        public void close() {
            // Drops the scratch reference; the next allocation creates a new one.
            this.scratch = null;
        }
    }

    /** Fixed limits; nothing is queried from a driver. */
    static final class DeviceLimitsImpl implements DeviceCapabilities {

        /**
         * Used by getMaxTextureSize; the other limits give their values inline.
         */
        private static final int MAX_TEXTURE_SIZE = 16384;

        private DeviceLimitsImpl() {
        }

        @Override
        public int getMaxTextureSize() {
            return MAX_TEXTURE_SIZE;
        }

        @Override
        public int getMaxCubeMapSize() {
            return 16384;
        }

        @Override
        public int getMax3dTextureSize() {
            return 2048;
        }

        @Override
        public int getMaxRenderbufferSize() {
            return 16384;
        }

        @Override
        public int getMaxArrayLayers() {
            return 2048;
        }

        @Override
        public float getMaxLod() {
            return 15.0f;
        }

        @Override
        public int getMaxTextureUnits() {
            return 32;
        }

        @Override
        public int getMaxFramebufferWidth() {
            return 16384;
        }

        @Override
        public int getMaxFramebufferHeight() {
            return 16384;
        }

        @Override
        public int getMaxColorAttachments() {
            return 8;
        }

        @Override
        public int getMaxViewportSize() {
            return 16384;
        }

        @Override
        public int getMaxDrawBuffers() {
            return 8;
        }

        @Override
        public int getMaxVertexAttributes() {
            return 16;
        }

        @Override
        public int getMaxFramebufferLayers() {
            return 2048;
        }

        @Override
        public int getMaxVertexBindings() {
            return 16;
        }

        @Override
        public int getMaxUniformBufferSize() {
            return 65536;
        }

        @Override
        public long getUniformBufferAlignment() {
            return 256L;
        }

        @Override
        public int getMaxUniformBufferBindings() {
            return 36;
        }

        @Override
        public boolean supportsComputeShaders() {
            // Compute shaders, storage buffers, debug labels, persistent mapping and multi-draw
            // indirect are all reported unsupported, in line with zero storage buffer bindings.
            return false;
        }

        @Override
        public boolean supportsStorageBuffers() {
            return false;
        }

        @Override
        public boolean supportsDebugLabels() {
            return false;
        }

        @Override
        public float getMaxAnisotropy() {
            return 16.0f;
        }

        @Override
        public boolean supportsPersistentMapping() {
            return false;
        }

        @Override
        public boolean supportsMultiDrawIndirect() {
            return false;
        }

        @Override
        public int getMaxStorageBufferBindings() {
            return 0;
        }
    }
}
