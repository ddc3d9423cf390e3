/*
 * Records and issues OpenGL draw state for one render pass onto a framebuffer. setPipeline binds a
 * pipeline and its vertex declaration; the bind calls record textures, uniform blocks, per-slot
 * vertex buffers and an index buffer; dispatch and drawIndexed apply the recorded slots before
 * issuing instanced GL draws. Vertex slot and index changes only set stateDirty, and applyBindings
 * replays them onto the vertex declaration at the next draw. Samplers bound through bindTexture
 * save GL state first, and clearPipeline or close restore it in reverse order. A static set shared
 * by all passes caches index buffer ids already checked with glIsBuffer, and it is cleared
 * whenever RhiGlStateManager reports a new buffer deletion count.
 */
package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;
import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.selvotro.feather.rhi.environment.RhiAssert;
import net.selvotro.feather.rhi.opengl.RhiGlStateManager;

import org.jetbrains.annotations.ApiStatus;
import org.jetbrains.annotations.NotNullByDefault;
import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL31C;
import org.lwjgl.opengl.GL32;

@ProfileClass
@ApiStatus.Internal
@NotNullByDefault
public final class GlRenderPass implements GpuCommandEncoder2 {

    private static final RhiAssert log = RhiAssert.forName("FGlRhiRenderPass");

    // index buffer ids already verified as live GL buffers; dropped whenever buffers were deleted
    private static final IntOpenHashSet boundIndexBuffers = new IntOpenHashSet();
    /**
     * Buffer deletion count seen at the last drawIndexed check. While it is still -1, setPipeline
     * clears the cache, and drawIndexed clears it again whenever the current count differs.
     */
    private static int lastBufferDeletions = -1;

    private final GlRhiDevice device;
    private final Framebuffer2 framebuffer;
    /**
     * Run by the first close call only.
     */
    private final Runnable onClose;

    /**
     * Samplers recorded by bindTexture, kept index-aligned with boundSamplerUnits so that
     * unbindSamplers can restore each one on the unit it was bound to.
     */
    private final List<GlSampler> boundSamplers = new ArrayList<>();
    private final IntArrayList boundSamplerUnits = new IntArrayList();

    private boolean closed;

    private @Nullable RhiGlPipeline pipeline;

    /**
     * Per-slot vertex buffers recorded by bindVertexBuffer, stored with their offsets and a flag
     * telling applyBindings that the slot was touched; a flagged slot holding null is unbound from
     * the declaration. The constructor sizes all three arrays to sixteen.
     */
    private final @Nullable GpuBuffer2[] uniformBuffers;
    private final long[] uniformBufferOffsets;
    private final boolean[] uniformBufferBound;

    private @Nullable GpuBuffer2 indexBuffer;
    private @Nullable IndexType indexFormat;
    private long indexOffset;

    /**
     * Set when a slot, the index buffer or the vertex declaration changes; applyBindings replays
     * state only while this is true.
     */
    private boolean stateDirty;

    public GlRenderPass(final GlRhiDevice device, final Framebuffer2 framebuffer, final Runnable onClose) {
        this.device = device;
        this.framebuffer = framebuffer;
        this.onClose = onClose;
        this.uniformBuffers = new GpuBuffer2[16];
        this.uniformBufferOffsets = new long[16];
        this.uniformBufferBound = new boolean[16];
    }

    @Override
    public void setPipeline(final ManagedResource2 managed) {
        // Captured before the swap so that the declaration is rebound only when the new pipeline
        // uses a different one.
        GlVertexDeclaration oldVertexDeclaration = this.pipeline != null ? this.pipeline.getDeclaration() : null;

        this.pipeline = (RhiGlPipeline) managed;

        if (lastBufferDeletions < 0) {
            boundIndexBuffers.clear();
        }

        if (!managed.isAvailable()) {
            log.throwIllegalState("cannot bind disposed pipeline: {}", managed.getName());
        }

        GlVertexDeclaration newVertexDeclaration = this.pipeline.getDeclaration();
        // Reference comparison: two pipelines sharing one declaration object skip the rebind and
        // leave stateDirty as it was.
        if (oldVertexDeclaration != newVertexDeclaration) {
            if (newVertexDeclaration != null) {
                newVertexDeclaration.bind();
            } else {
                RhiGlStateManager.instance.setCullFaceSide(GL11C.GL_NONE);
            }

            // The recorded vertex slots and index buffer must be applied to the newly bound
            // declaration at the next draw.
            stateDirty = true;
        }

        this.pipeline.bind();
    }

    @Override
    public void clearPipeline() {
        // Sampler state saved by bindTexture is restored before the pipeline reference is dropped,
        // so later draws fail until setPipeline is called again.
        unbindSamplers();

        this.pipeline = null;
    }

    @Override
    public void bindTexture(final String name, final TextureView2 textureView, final GpuSampler sampler) {
        if (pipeline == null) {
            log.fail("setPipeline must be called before texture / uniform / draw");
            return;
        }

        if (!textureView.isUsable()) {
            log.fail("texture must be valid");
            return;
        }

        if (!sampler.isValid()) {
            log.fail("sampler must be valid");
            return;
        }

        // The program's getWidth lookup yields the texture unit for the name; a negative value
        // means the name is not in the program.
        int unit = pipeline.getShaderProgram().getWidth(name);
        if (unit < 0) {
            log.throwIllegalState("Sampler '" + name + "' not found in shader program");
        }

        GlSampler glSampler = (GlSampler) sampler;
        // State is saved on the device state manager before the sampler is recorded;
        // unbindSamplers later restores it from that same manager. The texture and sampler are
        // bound afterwards, through the DSA factory's texture backend.
        glSampler.saveState(
                device.getStateManager(),
                (TextureView4) textureView,
                unit
        );

        boundSamplers.add(glSampler);
        boundSamplerUnits.add(unit);

        glSampler.bind(
                device.getDsaFactory().getBufferBackend(),
                (TextureView4) textureView,
                unit
        );
    }

    private void unbindSamplers() {
        GlStateSnapshot stateManager = device.getStateManager();
        stateManager.saveTextureUnit();

        // Walks backwards, so when one unit was bound twice, the state saved by the first bind is
        // restored last and wins. saveTextureUnit and resetTextureUnit bracket the loop around the
        // active texture unit.
        for (int i = boundSamplers.size() - 1; i >= 0; i--) {
            GlSampler sampler = boundSamplers.get(i);
            int unit = boundSamplerUnits.getInt(i);

            sampler.restoreState(stateManager, unit);
        }

        boundSamplers.clear();
        boundSamplerUnits.clear();

        stateManager.resetTextureUnit();
    }

    @Override
    public void bindUniformBuffer(final String name, final GpuBuffer2 buffer) {
        if (pipeline == null) {
            log.fail("setPipeline must be called before texture / uniform / draw");
            return;
        }

        if (!buffer.isValid()) {
            log.fail("buffer must be valid");
            return;
        }

        int binding = pipeline.getShaderProgram().getHeight(name);
        if (binding < 0) {
            log.throwIllegalState("Uniform block '" + name + "' not found in shader program");
        }

        // Binds the whole buffer, with no offset or size, at the binding index that getHeight
        // returns.
        GL30C.glBindBufferBase(GL31C.GL_UNIFORM_BUFFER, binding, ((GlRhiBuffer) buffer).getId());
    }

    @Override
    public void bindStorageBuffer(final String name, final BufferView bufferView) {
        if (pipeline == null) {
            log.fail("setPipeline must be called before texture / uniform / draw");
            return;
        }

        if (!bufferView.isAlive()) {
            log.fail("view must be valid");
            return;
        }

        int binding = pipeline.getShaderProgram().getHeight(name);
        if (binding < 0) {
            throw new IllegalArgumentException("Uniform block '" + name + "' not found in shader program");
        }

        GlRhiBuffer glBuffer = (GlRhiBuffer) bufferView.getBuffer();
        // Binds only the view's offset and size range of the buffer, unlike bindUniformBuffer.
        GL30C.glBindBufferRange(
                GL31C.GL_UNIFORM_BUFFER,
                binding,
                glBuffer.getId(),
                bufferView.getOffset(),
                bufferView.getSize()
        );
    }

    @Override
    public void bindVertexBuffer(final int slot, final GpuBuffer2 buffer, long offset) {
        log.inRange(slot, 0, 16, "slot");

        if (!buffer.isValid()) {
            log.fail("buffer must be valid");
            return;
        }

        // The offset must fall inside the buffer: for a 256-byte buffer, offsets 0 to 255 pass and
        // 256 is rejected.
        if (offset < 0 || offset >= buffer.getSize()) {
            log.fail("offset must be between 0 and {}", buffer.getSize());
            return;
        }

        // Only records the buffer; applyBindings hands it to the vertex declaration at the next
        // draw.
        stateDirty = true;
        uniformBufferBound[slot] = true;
        uniformBuffers[slot] = buffer;
        uniformBufferOffsets[slot] = offset;
    }

    @Override
    public void setIndexBuffer(final int slot) {
        log.inRange(slot, 0, 16, "slot");

        // Marks the slot as touched with no buffer so that applyBindings unbinds its stream; the
        // state turns dirty only if a buffer was there before.
        stateDirty |= uniformBuffers[slot] != null;
        uniformBufferBound[slot] = true;
        uniformBuffers[slot] = null;
        uniformBufferOffsets[slot] = 0;
    }

    @Override
    public void bindIndexBuffer(final GpuBuffer2 buffer, final IndexType indexType, final long offset) {
        if (!buffer.isValid()) {
            log.fail("buffer must be valid");
            return;
        }

        if (offset < 0 || offset >= buffer.getSize()) {
            log.fail("offset must be between 0 and {}", buffer.getSize());
            return;
        }

        stateDirty = true;
        indexBuffer = buffer;
        indexFormat = indexType;
        indexOffset = offset;
    }

    @Override
    public void draw() {
        // Drops the recorded index buffer, so drawIndexed fails until bindIndexBuffer is called
        // again.
        stateDirty |= indexBuffer != null;
        indexBuffer = null;
        indexFormat = null;
        indexOffset = 0;
    }

    private boolean checkVertexDeclaration(final GlVertexDeclaration vertexDeclaration) {
        if (!vertexDeclaration.isValid()) {
            log.fail("vertex declaration {} was disposed before the draw", vertexDeclaration);
            return false;
        }

        // Rebinds the declaration before each draw, so the bindings applied next go to it.
        vertexDeclaration.bind();

        return true;
    }

    @ProfileMethod
    private void applyBindings(GlVertexDeclaration vertexDeclaration) {
        if (!stateDirty) {
            return;
        }

        stateDirty = false;

        // Skips slots never touched since the pass was created. The bound flag is never reset, so
        // every touched slot is replayed on each dirty draw, not only the slots that changed.
        for (int i = 0; i < uniformBuffers.length; i++) {
            if (!uniformBufferBound[i]) {
                continue;
            }

            GpuBuffer2 buffer = uniformBuffers[i];
            if (buffer == null) {
                vertexDeclaration.unbindStream(i);
                continue;
            }

            vertexDeclaration.drawElements(i, buffer, uniformBufferOffsets[i]);
        }

        if (indexBuffer != null) {
            // Passes offset 0 here because drawIndexed adds indexOffset to the byte offset of its
            // draw call instead.
            vertexDeclaration.drawBuffer(indexBuffer, indexFormat, 0);
        }
    }

    @ProfileMethod
    @Override
    public void dispatch(final int firstVertex, final int vertexCount, final int count) {
        // Empty draws return before any validation, so a missing pipeline goes unreported for
        // them.
        if (count <= 0 || vertexCount <= 0) {
            return;
        }

        if (pipeline == null) {
            log.fail("setPipeline must be called before texture / uniform / draw");
            return;
        }

        GlVertexDeclaration vertexDeclaration = pipeline.getDeclaration();
        // Without a vertex declaration, the draw is issued with no buffer bindings applied.
        if (vertexDeclaration != null) {
            if (!checkVertexDeclaration(vertexDeclaration)) {
                return;
            }

            applyBindings(vertexDeclaration);
        }

        GL31C.glDrawArraysInstanced(
                GlEnums.primitiveTypeToGl(pipeline.getDescriptor().getPrimitiveType()),
                firstVertex, vertexCount, count
        );
    }

    @ProfileMethod
    @Override
    public void drawIndexed(final int baseVertex, final int firstIndex, final int indexCount, final int count) {
        if (count <= 0 || indexCount <= 0) {
            return;
        }

        if (pipeline == null) {
            log.fail("setPipeline must be called before texture / uniform / draw");
            return;
        }

        // Requires an index buffer recorded by bindIndexBuffer.
        if (indexBuffer == null || indexFormat == null) {
            log.fail("setIndexBuffer must be called before indexed draw");
            return;
        }

        GlVertexDeclaration vertexDeclaration = pipeline.getDeclaration();
        if (vertexDeclaration == null) {
            log.fail("pipeline must have vertex declaration to draw indexed");
            return;
        }

        if (!checkVertexDeclaration(vertexDeclaration)) {
            return;
        }

        applyBindings(vertexDeclaration);

        int indexBufferId = ((GlRhiBuffer) indexBuffer).getId();
        // The cache of verified ids is dropped whenever the global deletion count moves, since any
        // cached id may have been deleted.
        int bufferDeletions = RhiGlStateManager.instance.getBufferDeletions();
        if (bufferDeletions != lastBufferDeletions) {
            boundIndexBuffers.clear();
            lastBufferDeletions = bufferDeletions;
        }
        // Only ids not yet verified cost a glIsBuffer query. A failed check skips the draw and
        // sets stateDirty so that the bindings are replayed next time.
        if (!boundIndexBuffers.contains(indexBufferId)) {
            if (!GL15C.glIsBuffer(indexBufferId)) {
                log.fail("index buffer {} for {} is not a GL buffer (deleted); skipping the draw", indexBufferId, vertexDeclaration);
                stateDirty = true;
                return;
            }
            boundIndexBuffers.add(indexBufferId);
        }

        // The byte offset is indexOffset plus firstIndex times the index size: offset 64,
        // firstIndex 10 and 2-byte indices give 84.
        GL32.glDrawElementsInstancedBaseVertex(
                GlEnums.primitiveTypeToGl(pipeline.getDescriptor().getPrimitiveType()),
                indexCount,
                GlEnums.indexFormatToGl(indexFormat),
                indexOffset + (long) firstIndex * indexFormat.getByteSize(),
                count, baseVertex
        );
    }

    @Override
    public void setViewport(final int x, final int y, final int z, final int w) {
        RhiGlStateManager.instance.setViewport(x, y, z, w);
    }

    @Override
    public void setScissor(final int x, final int y, final int z, final int w) {
        RhiGlStateManager.instance.enableScissor();
        // Converts a y measured from the top into GL's bottom-left origin using the framebuffer
        // height, with w as the rectangle height: height 1080, y 100 and w 200 give a GL y of 780.
        RhiGlStateManager.instance.scissor(x, framebuffer.getHeight() - y - w, z, w);
    }

    @Override
    public void disableScissor() {
        RhiGlStateManager.instance.disableScissor();
    }

    @Override
    public void setBlendConstants(final float r, final float g, final float b, final float a) {
        // Clears the color attachment to the given color with all channels writable, and restores
        // the saved color mask in finally even if the clear throws.
        GlStateSnapshot dawnStateManager = this.device.getStateManager();
        dawnStateManager.saveColorMask();
        try {
            RhiGlStateManager.instance.colorMask(true, true, true, true);

            GL11C.glClearColor(r, g, b, a);
            GL11C.glClear(GL11C.GL_COLOR_BUFFER_BIT);
        } finally {
            dawnStateManager.resetColorMask();
        }
    }

    @Override
    public void pushDebugGroup(String label) {
        this.device.getDsaFactory().getDebugMarkers().pushDebugGroup(label);
    }

    @Override
    public void pushDebugGroup(Supplier<String> label) {
        this.device.getDsaFactory().getDebugMarkers().pushDebugGroup(label.get());
    }

    @Override
    public void popDebugGroup() {
        this.device.getDsaFactory().getDebugMarkers().popDebugGroup();
    }

    @Override
    public void close() {
        // Later calls neither restore samplers again nor rerun onClose.
        if (closed) {
            return;
        }

        closed = true;

        unbindSamplers();

        onClose.run();
    }

    @Override
    public boolean isOpen() {
        // Open means a pipeline is set, independent of closed.
        return pipeline != null;
    }

    @Override
    public Framebuffer2 getRenderTarget() {
        return framebuffer;
    }

    public boolean isClosed() {
        return closed;
    }

}
