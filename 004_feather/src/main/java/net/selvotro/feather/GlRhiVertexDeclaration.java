/*
 * Wraps a GlVertexArray as the GL form of an RhiVertexArray. The constructor creates the vertex
 * array and sets up each stream's attributes and instance divisor from the layout, and later calls
 * bind vertex and index buffers into it through glState. Validity is that of the wrapped vertex
 * array, so after close every method treats the declaration as disposed: bind and the buffer
 * binders reject that state, while unbind and isReady only log it.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class GlRhiVertexDeclaration extends RhiVertexArray {

    private static final NamedPreconditions LOG = Assertions.assertThat("GlRhiVertexDeclaration");
    private final GlVertexArray vertexArray;
    private final RenderStateListener glState;

    public GlRhiVertexDeclaration(@NotNull String name, @NotNull RhiVertexLayout layout, @NotNull RenderStateListener glState) {
        super(name, layout);
        this.glState = glState;

        this.vertexArray = GlVertexArray.create(name);

        // Configure attributes from layout
        configureAttributes();
    }

    /**
     * Runs once from the constructor; a stream with divisor 0 gets no divisor call, so the
     * wrapper's default stays in place.
     */
    private void configureAttributes() {
        // Setup per-stream attributes through VertexArray wrapper
        for (RhiVertexLayout.StreamDescriptor stream : this.desc.getStreams()) {
            int slot = stream.getSlot();
            VertexLayout layout = stream.getLayout();
            int divisor = stream.getDivisor();

            // Setup layout attributes for this slot
            this.vertexArray.setVertexBuffersIn(this.glState, slot, layout);

            // Set divisor if instanced
            if (divisor > 0) {
                this.vertexArray.setBindingDivisorIn(this.glState, slot, divisor);
            }
        }
    }

    @Override
    public void bind() {
        if (!this.isValid()) {
            LOG.throwIllegalState("cannot bind disposed declaration: {}", this.name);
        }
        // Binding is delegated entirely to the wrapped vertex array; glState is not passed here.
        this.vertexArray.bind();
    }

    @Override
    public void unbind() {
        if (!this.isValid()) {
            LOG.logFormat("cannot unbind disposed declaration: {}", this.name);
            return;
        }
        this.vertexArray.unbind();
    }

    @Override
    public boolean isReady() {
        if (!this.isValid()) {
            // GlRhiVertexDeclaration disposed, cannot check binding
            LOG.logFormat("checking isBound() on disposed declaration: {}", this.name);
            return false;
        }
        return this.vertexArray.isBound();
    }

    @Override
    public void flushState() {
        invalidate();
    }

    @Override
    public void bindVertexBuffer(int index, @NotNull RhiBuffer buffer, long offset) {
        if (!this.isValid()) {
            LOG.throwIllegalState("cannot bind buffer to disposed declaration");
        }
        if (!buffer.isValid()) {
            LOG.throwIllegalArgument("cannot bind disposed buffer");
        }

        if (!(buffer instanceof GlRhiBuffer)) {
            LOG.throwIllegalArgument("buffer must be a GlRhiBuffer, got: {}", buffer.getClass().getName());
        }
        GlRhiBuffer glBuffer = (GlRhiBuffer) buffer;

        // The stride comes from the layout stream looked up by index, so index must name a stream
        // declared in the layout.
        RhiVertexLayout.StreamDescriptor stream = this.desc.getStream(index);
        if (stream == null) {
            LOG.throwIllegalArgument("no stream at index {}", index);
        }

        int stride = stream.getStride();
        this.vertexArray.bindVertexBuffer(this.glState, index, glBuffer.getId(), offset, stride);
    }

    @Override
    public void bindIndexBuffer(@NotNull RhiBuffer buffer, @NotNull IndexType indexType, long offset) {
        if (!this.isValid()) {
            LOG.throwIllegalState("cannot bind index buffer to disposed declaration");
        }
        if (!buffer.isValid()) {
            LOG.throwIllegalArgument("cannot bind disposed index buffer");
        }

        if (!(buffer instanceof GlRhiBuffer)) {
            LOG.throwIllegalArgument("index buffer must be a GlRhiBuffer, got: {}", buffer.getClass().getName());
        }
        GlRhiBuffer glBuffer = (GlRhiBuffer) buffer;

        // Attaches the buffer's id as the vertex array's element buffer through glState.
        this.vertexArray.setElementBuffer(this.glState, glBuffer.getId());
    }

    /**
     * flushState calls this; it only asks the vertex array to ensureElementBuffer.
     */
    public void invalidate() {
        this.vertexArray.ensureElementBuffer();
    }

    @NotNull
    GlVertexArray getVertexArray() {
        return this.vertexArray;
    }

    public int getId() {
        return this.vertexArray.requireId();
    }

    @Override
    public boolean isValid() {
        return this.vertexArray.isValid();
    }

    @Override
    public void close() {
        // A second close is skipped because the declaration is no longer valid, and a failing
        // close is logged rather than thrown.
        if (this.isValid()) {
            try {
                this.vertexArray.close();
            } catch (Exception e) {
                DevLog.INSTANCE.logFormattedWarn("GlRhiVertexDeclaration", "Failed to close vertex declaration '{}': {}", this.name, e.getMessage());
            }
        }
    }

    @Override
    public String toString() {
        // requireId is called only while the declaration is valid, so a disposed one prints
        // "disposed" instead of an id.
        return "GlRhiVertexDeclaration{" + "name='" + this.name + '\'' + ", vaoId=" + (this.isValid() ? this.vertexArray.requireId() : "disposed") + ", streams=" + this.desc.getStreamCount() + ", hasInstanceData=" + this.hasInstanceData() + ", valid=" + this.isValid() + '}';
    }
}
