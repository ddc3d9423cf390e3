/*
 * Holds one process-wide device in the volatile static current and sends resource creation to a
 * GpuDevice2 backend. initialize creates and publishes the device, and shutdown clears and
 * destroys it. The guarded create and wrap methods reject null arguments through LOG and usually
 * validate the descriptor. They then call the backend inside a try that hands any Throwable to
 * LOG.fail and returns null. The id-only wrap variants call the backend directly. flush submits
 * the upload queue before swapping buffers, and destroy closes device-made resources before
 * releasing the backend.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.UnknownNullability;
import org.jetbrains.annotations.VisibleForTesting;

@NotNullByDefault
public final class DebugFlags {

    private static final RhiAssert LOG = RhiAssert.forName("RhiDevice");

    /**
     * current is volatile because getInstance and isInitialized read it without locking. Writes
     * come from the synchronized initialize and shutdown, and from TestSupport.
     */
    @Nullable
    private static volatile DebugFlags current;

    private final String name;
    /**
     * Taken from backend.getSamplerCache() at construction. getBackendType and the deprecated
     * isOpenGl and isVulkan compare against this value.
     */
    private final RenderBackend2 backendType;
    private final DeviceCapabilities caps;
    private final TransferQueue uploadQueue;
    private final SamplerCache samplerCache;

    /**
     * Set by initializeResources through MissingTextureFactory. It stays null until then, and
     * getDefaultView dereferences it.
     */
    @Nullable
    private RhiTexture frameResources;

    /**
     * When true, which is the default, flush submits uploadQueue. When false, flush only swaps and
     * queued transfers stay unsubmitted.
     */
    private boolean autoSubmitTransfers = true;
    private final GpuDevice2 backend;

    /**
     * Private, so instances come only from initialize. The null checks come before any use of
     * backend, and the upload queue is built on backend.getSurface().
     */
    private DebugFlags(@Nullable String name, @Nullable GpuDevice2 backend) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (backend == null) {
            LOG.throwIllegalArgument("caps cannot be null");
        }
        this.backend = backend;
        this.name = name;
        this.backendType = backend.getSamplerCache();
        this.caps = backend.getContext();
        this.uploadQueue = new TransferQueue(backend.getSurface());
        this.samplerCache = new SamplerCache();
    }

    /**
     * Runs after the device is published as current, so code reached from createMissingTexture or
     * createSamplers that calls getInstance already sees this device. A sampler cache failure is
     * passed to LOG.fail. A failure creating the missing texture is not caught here.
     */
    private void initializeResources() {
        this.frameResources = MissingTextureFactory.createMissingTexture(this);
        try {
            this.samplerCache.createSamplers(this);
        } catch (Throwable t) {
            LOG.fail(() -> "Failed to initialize sampler cache", t);
        }
    }

    public static DebugFlags getInstance() {
        var device = current;
        if (device == null) {
            // The null return is reached only when throwIllegalState returns normally.
            LOG.throwIllegalState("not initialized - call RhiDevice.initialize() first");
            return null;
        }
        return device;
    }

    @VisibleForTesting
    public GpuDevice2 getBackend() {
        return backend;
    }

    public static boolean isInitialized() {
        return current != null;
    }

    @Deprecated
    public static boolean isOpenGl() {
        return getInstance().getBackendType() == RenderBackend2.OPENGL;
    }

    @Deprecated
    public static boolean isVulkan() {
        return getInstance().getBackendType() == RenderBackend2.VULKAN;
    }

    public static synchronized void initialize(@UnknownNullability String name, @UnknownNullability GpuDevice2 backend) {
        if (current != null) {
            LOG.throwIllegalState("already initialized");
        }
        // Construction and publication happen under the class lock, so the current check and the
        // assignment cannot interleave between two initialize calls.
        var device = new DebugFlags(name, backend);
        // Published before initializeResources. If that step throws, current still holds the
        // partly set-up device.
        current = device;
        device.initializeResources();
    }

    public static synchronized void shutdown() {
        var device = current;
        // current is cleared before destroy, so getInstance during or after teardown reports not
        // initialized. A second shutdown finds null and does nothing.
        current = null;
        if (device != null) {
            device.destroy();
        }
    }

    @Contract(value = "null->fail", pure = true)
    @Nullable
    public GpuSampler createSampler(@UnknownNullability SamplerDesc desc) {
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // Validation runs inside the try, so a descriptor that fails validate is reported
            // through LOG.fail and yields null instead of propagating.
            desc.validate();
            return backend.createTexture(desc);
        } catch (Throwable t) {
            LOG.fail("Failed to create sampler", t);
            return null;
        }
    }

    @Contract(value = "null->fail", pure = true)
    @Nullable
    public GpuSampler getCachedSampler(@UnknownNullability SamplerDesc desc) {
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        // Only descriptors that report isCached may use the cache that initializeResources set up
        // through createSamplers.
        if (!desc.isCached()) {
            LOG.throwIllegalArgument("desc cannot be cached. Use #createSampler instead");
        }
        try {
            desc.validate();
            return samplerCache.getSampler(desc);
        } catch (Throwable t) {
            LOG.fail("Failed to get cached sampler", t);
            return null;
        }
    }

    @Contract("null,_->fail;_,null->fail")
    @Nullable
    public RhiTexture createTexture(@UnknownNullability String name, @UnknownNullability TextureDesc desc) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            desc.validate();
            return backend.createProgram(name, desc);
        } catch(Throwable t) {
            // Only the throwable's message is logged here, whereas createSampler passes the
            // throwable itself.
            LOG.fail("Failed to create texture {}. {}", name, t.getMessage());
            return null;
        }
    }

    @Contract("null,_->fail;_,null->fail")
    @Nullable
    public TextureView2 createTextureView(@UnknownNullability RhiTexture texture, @UnknownNullability TextureViewDesc desc) {
        if (texture == null) {
            LOG.throwIllegalArgument("texture cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // checkTexture tests the view descriptor against the target texture before the backend
            // call. A throwing mismatch is logged with the texture's name.
            desc.checkTexture(texture);
            return backend.attachBuffer(texture, desc);
        } catch (Throwable throwable) {
            LOG.fail("Failed to create texture view for {}. {}", texture.getName(), throwable.getMessage());
            return null;
        }
    }

    @Contract("null,_->fail;_,null->fail")
    @Nullable
    public GpuBuffer2 createBuffer(@UnknownNullability String name, @UnknownNullability BufferDesc desc) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // Passes false to validate, whereas createBufferWithData passes true.
            desc.validate(false);
            return backend.createBuffer(name, desc);
        } catch (Throwable throwable) {
            LOG.fail("Failed to create buffer {}. {}", name, throwable.getMessage());
            return null;
        }
    }

    @Nullable
    public GpuBuffer2 createBufferWithData(
        @UnknownNullability String name,
        @UnknownNullability BufferDesc desc,
        @Nullable ByteBuffer initialData
    ) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        // remaining() counts bytes between position and limit. With getSize() 64 and 80 bytes
        // remaining the call is rejected, while 64 or fewer pass. A null initialData skips this
        // check.
        if (initialData != null && desc.getSize() < initialData.remaining()) {
            LOG.throwIllegalArgument(
                "initial data ({} bytes) exceeds buffer size {}",
                initialData.remaining(),
                desc.getSize()
            );
        }
        try {
            desc.validate(true);
            return backend.createBufferWithData(name, desc, initialData);
        } catch (Throwable throwable) {
            LOG.fail("Failed to create buffer {}. {}", name, throwable.getMessage());
            return null;
        }
    }

    @Nullable
    public VertexBufferBase createVertexDeclaration(
        @UnknownNullability String name,
        @UnknownNullability VertexDeclaration desc
    ) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        // No descriptor validation runs here, so any failure comes from the backend call and is
        // logged with the name.
        try {
            return backend.createShader(name, desc);
        } catch (Throwable throwable) {
            LOG.fail("Failed to create vertex declaration {}. {}", name, throwable.getMessage());
            return null;
        }
    }

    @Nullable
    public ManagedResource2 createPipelineDeclaration(
        @UnknownNullability String name,
        @UnknownNullability PipelineDesc desc
    ) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            return backend.createPipelineProgram(name, desc);
        } catch (Throwable throwable) {
            LOG.fail("Failed to create pipeline declaration {}. {}", name, throwable.getMessage());
            return null;
        }
    }

    public TextureView2 getDefaultView() {
        // Precondition: initializeResources has run. Before that, frameResources is null.
        return frameResources.getHandle();
    }

    public CommandEncoder2 getCommandEncoder() {
        return backend.getCommandQueue();
    }

    public BufferAllocator getDebugInfo() {
        return backend.getFeatures();
    }

    public void waitIdle() {
        backend.endFrame();
    }

    public void flush() {
        // Submission comes before swapBuffers and is skipped when auto-submit is off. The swap
        // always happens.
        if (autoSubmitTransfers) {
            uploadQueue.submit();
        }
        backend.swapBuffers();
    }

    public void destroy() {
        // Does not clear current; shutdown clears it and then calls this. The missing texture and
        // sampler cache are closed before backend.release().
        var resources = frameResources;
        if (resources != null) {
            resources.close();
        }
        samplerCache.close();
        backend.release();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + "name='" + name + '\'' +
            ", backend=" + backendType +
            ", caps=" + caps +
            '}';
    }

    @Contract("null,_,_->fail;_,_,null->fail")
    @Nullable
    public RhiTexture wrapForeignGlTexture(
        @UnknownNullability String name,
        int glId,
        @UnknownNullability TextureDesc desc
    ) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            desc.validate();
            // glId goes to the backend unchecked. Only the name, the desc and desc.validate()
            // guard this call.
            return backend.createIndexedBuffer(name, glId, desc);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign Gl texture {} with id {}. {}", name, glId, throwable.getMessage());
            return null;
        }
    }

    @Contract("null,_->fail")
    @Nullable
    public RhiTexture wrapForeignGlTextureNoDesc(@UnknownNullability String name, int glId) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        try {
            // No descriptor is supplied, so the backend receives only the name and glId, with no
            // validation step.
            return backend.createSizedBuffer(name, glId);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign Gl texture {} with id {}. {}", name, glId, throwable.getMessage());
            return null;
        }
    }

    @Contract("_->new")
    public RhiTexture wrapGlTexture2D(int glId) {
        // No null checks and no try, so any backend exception reaches the caller.
        // wrapGlTextureWithDimension behaves the same with a caller-chosen target.
        return backend.createHandle(glId, TextureTarget.TEXTURE_2D);
    }

    @Contract("_,_->new")
    public RhiTexture wrapGlTextureWithDimension(int glId, TextureTarget dimension) {
        return backend.createHandle(glId, dimension);
    }

    @Contract("null,_,_->fail;_,_,null->fail")
    @Nullable
    public TextureView2 wrapGlTextureView(@UnknownNullability RhiTexture texture, int glId, @UnknownNullability TextureViewDesc desc) {
        if (texture == null) {
            LOG.throwIllegalArgument("texture cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // Same checkTexture step as createTextureView, run before the backend receives the GL
            // id.
            desc.checkTexture(texture);
            return backend.attachIndexedBuffer(texture, glId, desc);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign Gl texture view for {} with id {}. {}", texture.getName(), glId, throwable.getMessage());
            return null;
        }
    }

    @Contract("_,_->new")
    public TextureView2 wrapGlTextureViewId(RhiTexture texture, int glId) {
        return backend.bindBuffer(texture, glId);
    }

    @Contract("_,_,_->new")
    @Nullable
    public GpuBuffer2 wrapGlBuffer(@UnknownNullability String name, int glId, @UnknownNullability BufferDesc desc) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // Passes false to validate, the same as createBuffer.
            desc.validate(false);
            return backend.createIndexedView(name, glId, desc);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign Gl buffer {} with id {}. {}", name, glId, throwable.getMessage());
            return null;
        }
    }

    @Contract("_,_->new")
    public GpuBuffer2 wrapGlBufferId(int glId, BufferDesc desc) {
        return backend.createView(glId, desc);
    }

    @Contract("null,_,_,_->fail;_,_,_,null->fail")
    @Nullable
    public RhiTexture wrapVkImage(
        @UnknownNullability String name,
        long vkImage,
        int aspectMask,
        @UnknownNullability TextureDesc desc
    ) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // Unlike wrapForeignGlTexture, desc is not validated before the backend call.
            return backend.createLongBuffer(name, vkImage, aspectMask, desc);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign VkImage {} with id {}. {}", name, vkImage, throwable.getMessage());
            return null;
        }
    }

    @Contract("_,_->new")
    public RhiTexture wrapVkImageId(long vkImage, int aspectMask) {
        return backend.createRangeBuffer(vkImage, aspectMask);
    }

    @Contract("null,_,_->fail;_,_,null->fail")
    @Nullable
    public TextureView2 wrapVkImageView(
        @UnknownNullability RhiTexture texture,
        long vkImageView,
        @UnknownNullability TextureViewDesc desc
    ) {
        if (texture == null) {
            LOG.throwIllegalArgument("texture cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            // No checkTexture call runs here, unlike wrapGlTextureView, so descriptor problems
            // surface only from the backend.
            return backend.attachRangeBuffer(texture, vkImageView, desc);
        } catch(Throwable throwable) {
            LOG.fail(
                "Failed to wrap foreign VkImageView {} with id {}. {}",
                texture.getName(),
                vkImageView,
                throwable.getMessage()
            );
            return null;
        }
    }

    @Contract("_,_->new")
    public TextureView2 wrapVkImageViewId(RhiTexture texture, long vkImageView) {
        return backend.bindRange(texture, vkImageView);
    }

    @Contract("_,_,_->new")
    @Nullable
    public GpuBuffer2 wrapVkBuffer(@UnknownNullability String name, long vkBuffer, @UnknownNullability BufferDesc desc) {
        if (name == null) {
            LOG.throwIllegalArgument("name cannot be null");
        }
        if (desc == null) {
            LOG.throwIllegalArgument("desc cannot be null");
        }
        try {
            desc.validate(false);
            return backend.createLongView(name, vkBuffer, desc);
        } catch(Throwable throwable) {
            LOG.fail("Failed to wrap foreign Gl buffer {} with id {}. {}", name, vkBuffer, throwable.getMessage());
            return null;
        }
    }

    @Contract("_,_->new")
    public GpuBuffer2 wrapVkBufferId(long vkBuffer, BufferDesc desc) {
        return backend.createLongHandleView(vkBuffer, desc);
    }

    public String getName() {
        return name;
    }

    public RenderBackend2 getBackendType() {
        return backendType;
    }

    public DeviceCapabilities getCaps() {
        return caps;
    }

    public TransferQueue getUploadQueue() {
        return uploadQueue;
    }

    public boolean isAutoSubmitTransfers() {
        return autoSubmitTransfers;
    }

    /**
     * Takes effect on the next flush.
     */
    public void setAutoSubmitTransfers(boolean autoSubmitTransfers) {
        this.autoSubmitTransfers = autoSubmitTransfers;
    }

    @VisibleForTesting
    public static class TestSupport {

        /**
         * Goes through shutdown, so it clears current and destroys the device the same way normal
         * teardown does.
         */
        public static void reset() {
            DebugFlags.shutdown();
        }

        /**
         * Bypasses initialize. It destroys the previous device unless that device is the one
         * passed in, then installs the argument, which may be null to clear. Unlike initialize and
         * shutdown, it is not synchronized.
         */
        public static void setInstanceForTesting(@Nullable DebugFlags device) {
            var old = current;
            if (old != null && old != device) {
                old.destroy();
            }
            current = device;
        }
    }
}
