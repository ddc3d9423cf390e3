package net.selvotro.feather;

import java.nio.ByteBuffer;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL20;
import org.lwjgl.opengl.GL30;
import org.lwjgl.opengl.GL31;
import org.lwjgl.opengl.GL33;

@FeatureFlag
public final class GlRhiDevice extends RenderDevice {
    private static final NamedPreconditions LOGGER = PreconditionsFactory.assertThat("GlRhiDevice");

    private final RenderStateListener stateManager = NestedStateManager.INSTANCE;

    private GlRhiTransferQueue stateTracker;
    private GlRhiCommandContext commandContext;

    /**
     * Private; instances come only from create().
     */
    private GlRhiDevice(GlDeviceCaps descriptor) {
        super("OpenGL Device", descriptor);
    }

    public static GlRhiDevice getInstance2() {
        // Throws ClassCastException when the active device is not this OpenGL implementation.
        return (GlRhiDevice) RenderDevice.getInstance();
    }

    /**
     * Creates the OpenGL backend.
     *
     * <p>Uses the capabilities from {@link GlDeviceCaps#create()}.
     * Each call creates an independent device.</p>
     */
    public static GlRhiDevice create() {
        GlDeviceCaps descriptor = GlDeviceCaps.create();

        return new GlRhiDevice(descriptor);
    }

    @Override
    public GraphicsBackend getBackend() {
        return GraphicsBackend.OPENGL;
    }

    public GlProgram createShaderProgram(String name) {
        int handle = GL20.glCreateProgram();
        // The deleter is registered right after the handle is created and captures that handle.
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL20.glDeleteProgram(handle),
                "GlShaderProgram{%s}".formatted(name)
        );

        return new GlProgram(new GlResource.CreateInfo(
                name,
                GlObjectType.PROGRAM,
                handle,
                leakHandle
        ));
    }

    public GlShader createShader(String name, GlShader.ShaderType type) {
        int handle = GL20.glCreateShader(type.getGlType());
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL20.glDeleteShader(handle),
                "GlShader{%s}".formatted(name)
        );

        return new GlShader(new GlResource.CreateInfo(
                name,
                GlObjectType.SHADER,
                handle,
                leakHandle
        ), type);
    }

    @Override
    @Nullable
    public Texture createTexture(String name, RhiTextureDesc desc) {
        return createTexture(name, desc, null);
    }

    /**
     * Creates an immutable texture.
     *
     * @param name    caller-provided debug name (non-null)
     * @param desc    texture descriptor (non-null)
     * @param sampler sampler state (may be null)
     * @return texture, or {@code null} on failure
     */
    @Override
    @Nullable
    public Texture createTexture(String name, RhiTextureDesc desc, @Nullable SamplerDescriptor sampler) {
        return GlRhiTextureFactory.createImmutable2(name, stateManager, desc, sampler);
    }

    /**
     * Creates a mutable (non-immutable) texture.
     *
     * @param name         caller-provided debug name (non-null)
     * @param desc         texture descriptor (non-null)
     * @param sampler      sampler state (may be null)
     * @return texture, or {@code null} on failure
     */
    @Override
    @Nullable
    public Texture createTextureWithData(String name, RhiTextureDesc desc, @Nullable SamplerDescriptor sampler) {
        return GlRhiTextureFactory.createMutable(name, stateManager, desc, sampler);
    }

    /**
     * Wraps an existing native OpenGL texture handle as an {@link GlRhiTexture}.
     *
     * @param name         debug name (non-null)
     * @param nativeHandle native GL texture handle
     * @param desc         texture descriptor describing the wrapped texture
     * @param sampler      sampler state (may be null)
     * @return wrapped texture, or null on failure
     */
    @Nullable
    public GlRhiTexture wrapTexture(String name, int nativeHandle, RhiTextureDesc desc,
                                           @Nullable SamplerDescriptor sampler) {
        return GlRhiTextureFactory.wrapNativeTexture(name, nativeHandle, desc, sampler);
    }

    public GlSampler createSampler(String name, SamplerDescriptor descriptor) {
        int handle = GlCompatBridge.getInstance().getTextureNameBackend().genSampler();
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL33.glDeleteSamplers(handle),
                "GlSampler{%s}".formatted(name)
        );

        return new GlSampler(new GlResource.CreateInfo(
                name,
                GlObjectType.SAMPLER,
                handle,
                leakHandle
        ), descriptor);
    }

    @Override
    @Nullable
    public RhiBuffer createBuffer(String name, RhiBufferDesc desc) {
        return createBuffer(name, desc, null);
    }

    /**
     * Creates a buffer with optional initial data.
     *
     * <p>Delegates creation and lifecycle management to {@link GlRhiBufferFactory}.</p>
     *
     * @param name        debug name (non-null)
     * @param desc        buffer descriptor (non-null, must be valid)
     * @param initialData initial data (null = no initial data)
     * @return opaque buffer object, or {@code null} on failure
     */
    @Override
    @Nullable
    public RhiBuffer createBuffer(String name, RhiBufferDesc desc, @Nullable ByteBuffer initialData) {
        return GlRhiBufferFactory.create(name, stateManager, desc, initialData);
    }

    /**
     * Wraps an existing native OpenGL buffer handle as an {@link GlRhiBuffer}.
     *
     * <p>The wrapped buffer does not own the GL object; its leak handle is a no-op.</p>
     *
     * @param name         debug name (non-null)
     * @param nativeHandle native GL buffer handle (must be > 0)
     * @param desc         buffer descriptor describing the wrapped buffer
     * @return wrapped buffer (never null on success), null on failure
     */
    @Nullable
    public GlRhiBuffer wrapNativeBuffer(String name, int nativeHandle, RhiBufferDesc desc) {
        return GlRhiBufferFactory.wrapNativeHandle(name, nativeHandle, desc);
    }

    @Override
    public RhiVertexArray createVertexDeclaration(String name, RhiVertexLayout layout) {
        if (name == null) {
            LOGGER.throwIllegalArgument("vertex declaration name cannot be null");
        }
        if (layout == null) {
            LOGGER.throwIllegalArgument("vertex declaration descriptor cannot be null");
        }

        return new GlRhiVertexDeclaration(name, layout, stateManager);
    }

    public GlVertexArray createVertexArray(String name) {
        VertexArrayBackend backend = GlCompatBridge.getInstance().getVertexArrayBackend();
        int glHandle = backend.createVertexArray();
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL30.glDeleteVertexArrays(glHandle),
                "GlVertexArrayObject{%s}".formatted(name)
        );

        // The resource name is wrapped as VAO[name], while the leak label uses the plain name.
        return new GlVertexArray(new GlResource.CreateInfo(
                "VAO[%s]".formatted(name),
                GlObjectType.VERTEX_ARRAY,
                glHandle,
                leakHandle
        ), backend);
    }

    public GlFramebuffer createFramebuffer(String name) {
        int glHandle = GlCompatBridge.getInstance().getFramebufferBackend().genFramebuffer();
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL30.glDeleteFramebuffers(glHandle),
                "GlFramebuffer{%s}".formatted(name)
        );

        return new GlFramebuffer(new GlResource.CreateInfo(
                name,
                GlObjectType.FRAMEBUFFER,
                glHandle,
                leakHandle
        ));
    }

    public GlRenderbuffer createRenderbuffer(String name, PixelFormat format, int width, int height) {
        int glHandle = GlCompatBridge.getInstance().getRenderbufferBackend().genRenderbuffer();
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL30.glDeleteRenderbuffers(glHandle),
                "GlRenderbuffer{%s}".formatted(name)
        );

        GlRenderbuffer glRenderbuffer = new GlRenderbuffer(new GlResource.CreateInfo(
                name,
                GlObjectType.RENDERBUFFER,
                glHandle,
                leakHandle
        ), format, width, height, 0);

        // Storage is allocated before returning, so callers always receive a sized, single-sample
        // renderbuffer (samples 0).
        glRenderbuffer.allocateStorage(
                this.stateManager,
                format.getGlEnum(),
                width, height
        );

        return glRenderbuffer;
    }

    public GlRenderbuffer createRenderbufferWithHandle(String name, int samples, PixelFormat format, int width, int height) {
        int glHandle = GlCompatBridge.getInstance().getRenderbufferBackend().genRenderbuffer();
        LeakHandle leakHandle = LeakTracker.getInstance().track(
                () -> GL30.glDeleteRenderbuffers(glHandle),
                "GlRenderbuffer{%s}".formatted(name)
        );

        GlRenderbuffer glRenderbuffer = new GlRenderbuffer(new GlResource.CreateInfo(
                name,
                GlObjectType.RENDERBUFFER,
                glHandle,
                leakHandle
        ), format, width, height, samples);

        glRenderbuffer.allocateStorageMultisample(
                this.stateManager,
                samples, format.getGlEnum(),
                width, height
        );

        return glRenderbuffer;
    }

    public GlRenderbuffer wrapRenderbuffer(
            String name, int glHandle, boolean generated, PixelFormat format,
            int width, int height, int samples
    ) {
        LeakHandle leakHandle;
        // Only a handle this code generated gets a deleting leak handle. A foreign handle gets a
        // no-op, so disposal never deletes it.
        if (generated) {
            leakHandle = LeakTracker.getInstance().track(
                    () -> GL30.glDeleteRenderbuffers(glHandle),
                    "GlRenderbuffer{%s}".formatted(name)
            );
        } else {
            leakHandle = LeakTracker.getInstance().getNoOpHandle();
        }

        return new GlRenderbuffer(new GlResource.CreateInfo(
                name,
                GlObjectType.RENDERBUFFER,
                glHandle,
                leakHandle
        ), format, width, height, samples);
    }

    @Override
    public BufferView createBufferView(RhiBuffer buffer, long offset, long size) {
        if (buffer == null) {
            LOGGER.throwIllegalArgument("buffer cannot be null");
        }
        if (!(buffer instanceof GlRhiBuffer)) {
            LOGGER.throwIllegalArgument("buffer must be a GlRhiBuffer");
        }
        if (!buffer.isValid()) {
            LOGGER.throwIllegalStateFormat("cannot create view of closed buffer: {}", buffer.getName());
        }

        // Offset and size are not validated here or in ofRange; only slice performs range checks.
        return (GlRhiBufferView.ofRange(((GlRhiBuffer) buffer), offset, size));
    }

    /**
     * Returns the command context, creating it on first use.
     *
     * @return the render command queue
     * @see RenderCommands
     */
    @Override
    public RenderCommands getCommandQueue() {
        // Created once and reused, so its cached binding state carries over between callers until
        // reset or unbind.
        if (this.commandContext == null) {
            this.commandContext = new GlRhiCommandContext(this.stateManager);
        }
        return this.commandContext;
    }

    @MethodMarker
    @Override
    public void drawIndexed(int mode, int indexCount, int indexType, long offset) {
        // Negative values are rejected and a zero count returns early. mode and indexType are raw
        // GL enums passed through unchanged.
        if (indexCount < 0) {
            LOGGER.throwIllegalArgumentFormat("indexCount cannot be negative: {}", indexCount);
        }
        if (offset < 0) {
            LOGGER.throwIllegalArgumentFormat("offset cannot be negative: {}", offset);
        }
        if (indexCount == 0) {
            return;
        }

        GL11.glDrawElements(mode, indexCount, indexType, offset);
    }

    @MethodMarker
    @Override
    public void dispatch(int mode, int first, int count) {
        // Negative values are rejected and a zero count returns early. mode is passed to GL
        // unchanged.
        if (first < 0) {
            LOGGER.throwIllegalArgumentFormat("first cannot be negative: {}", first);
        }
        if (count < 0) {
            LOGGER.throwIllegalArgumentFormat("count cannot be negative: {}", count);
        }
        if (count == 0) {
            return;
        }

        GL11.glDrawArrays(mode, first, count);
    }

    @MethodMarker
    @Override
    public void drawIndexedInstanced(int mode, int indexCount, int indexType, long offset, int instanceCount) {
        // A zero index count or instance count is a no-op once the negative checks pass.
        if (indexCount < 0) {
            LOGGER.throwIllegalArgumentFormat("indexCount cannot be negative: {}", indexCount);
        }
        if (offset < 0) {
            LOGGER.throwIllegalArgumentFormat("offset cannot be negative: {}", offset);
        }
        if (instanceCount < 0) {
            LOGGER.throwIllegalArgumentFormat("instanceCount cannot be negative: {}", instanceCount);
        }
        if (indexCount == 0 || instanceCount == 0) {
            return;
        }

        GL31.glDrawElementsInstanced(mode, indexCount, indexType, offset, instanceCount);
    }

    @MethodMarker
    @Override
    public void blitFramebuffer(int mode, int first, int count, int instanceCount) {
        // A zero vertex count or instance count is a no-op once the negative checks pass.
        if (first < 0) {
            LOGGER.throwIllegalArgumentFormat("first cannot be negative: {}", first);
        }
        if (count < 0) {
            LOGGER.throwIllegalArgumentFormat("count cannot be negative: {}", count);
        }
        if (instanceCount < 0) {
            LOGGER.throwIllegalArgumentFormat("instanceCount cannot be negative: {}", instanceCount);
        }
        if (count == 0 || instanceCount == 0) {
            return;
        }

        GL31.glDrawArraysInstanced(mode, first, count, instanceCount);
    }

    /**
     * Returns the frame resource context, creating it on first use.
     *
     * @return frame context
     */
    @Override
    public RhiCommandEncoder getFrameContext() {
        if (this.stateTracker == null) {
            this.stateTracker = GlRhiTransferQueue.create(this.stateManager);
        }
        return this.stateTracker;
    }

    /**
     * Flushes the frame context if it has been created.
     */
    @Override
    @MethodMarker
    public void flush() {
        // Does nothing if the frame context was never created.
        if (this.stateTracker != null) {
            this.stateTracker.waitIdle();
        }
    }

    @MethodMarker
    @Override
    public void endFrame() {
        if (this.stateTracker != null) {
            this.stateTracker.setWireframe(this.enabled);
        }
    }

    /**
     * Releases OpenGL resources.
     *
     * <p>Destroys the frame context if it has been created.</p>
     */
    @Override
    protected void destroy() {
        // Nulled after destroying, so a second destroy is a no-op and a later getFrameContext
        // builds a fresh one.
        if (this.stateTracker != null) {
            this.stateTracker.destroy2();
            this.stateTracker = null;
        }
    }

    public RenderStateListener getStateManager() {
        return this.stateManager;
    }

    public GlDeviceCaps getDescriptor() {
        // The constructor accepts only GlDeviceCaps.
        return (GlDeviceCaps) this.caps;
    }
}
