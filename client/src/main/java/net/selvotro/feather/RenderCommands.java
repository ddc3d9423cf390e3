/*
 * Groups small command classes, each SelfClosing, that carry the inputs of a render step such as
 * pipelines, meshes, scissor and clear state, readbacks and labels. Nearly all of them just hold
 * constructor arguments in public or package final fields. MeshBuffers is the exception: it turns
 * a buffer builder's mesh data into pooled vertex and index buffers, and it chooses between
 * explicit indices and a sequential index buffer.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_9801;

import org.jetbrains.annotations.Nullable;

public final class RenderCommands {

    static final FeatherAssert logger = Assertions.forName("Commands");

    /**
     * Consumers read the payload straight from the final field; there are no getters.
     */
    public static final class PipelineCommand implements SelfClosing {

        public final RenderPipeline3 pipeline;

        public PipelineCommand(RenderPipeline3 pipeline) {
            this.pipeline = pipeline;
        }
    }

    public static final class ProgramDataCommand implements SelfClosing {

        public final ShaderProgramData programData;

        public ProgramDataCommand(ShaderProgramData programData) {
            this.programData = programData;
        }
    }

    public static final class MeshBuffers implements SelfClosing {

        /**
         * Byte alignment passed to every allocateCopy call for vertex and index data.
         */
        static final long ALIGNMENT = 16L;

        private final VertexBufferBase vertexLayout;
        private final @Nullable BufferView vertexBuffer;
        private final @Nullable BufferView indexBuffer;
        private final IndexType indexType;
        private final RenderSystem.@Nullable class_5590 autoIndexBuffer;
        public final int indexCount;

        /**
         * Every final field is assigned on each path. When the builder's method_60794 gives null,
         * a warning is logged and the mesh is empty, with no buffers, a UINT32 index type and zero
         * indices.
         */
        public MeshBuffers(class_287 builder) {
            class_9801 meshData = builder.method_60794();
            if (meshData == null) {
                logger.warn("Buffer builder produced null mesh data");
                this.vertexLayout = null;
                this.vertexBuffer = null;
                this.indexBuffer = null;
                this.indexType = IndexType.UINT32;
                this.autoIndexBuffer = null;
                this.indexCount = 0;
                return;
            }
            // The try covers all reads, so meshData is closed in the finally block even if pooling
            // throws; afterwards only what the pool and RenderSystem calls returned is kept.
            try {
                ByteBuffer vertexBytes = meshData.method_60818();
                ByteBuffer indexBytes = meshData.method_60821();
                class_9801.class_4574 drawState = meshData.method_60822();

                final VertexFormat format = drawState.comp_749();

                final BufferAllocator pool = DebugFlags.getInstance().getDebugInfo();
                // The vertex layout is a declaration looked up or created for the draw state's
                // VertexFormat.
                this.vertexLayout = ImmediateDeclarations.getOrCreateDeclaration(format);
                this.vertexBuffer = pool.allocateCopy(vertexBytes, ALIGNMENT);

                this.indexCount = drawState.comp_751();
                // Explicit indices are used only when the index bytes are non-null and have
                // remaining bytes; their type is converted from the draw state by
                // RhiBridge.toIndexType.
                if (indexBytes != null && indexBytes.hasRemaining()) {
                    this.indexBuffer = pool.allocateCopy(indexBytes, ALIGNMENT);
                    this.indexType = RhiBridge.toIndexType(drawState.comp_753());
                    this.autoIndexBuffer = null;
                } else {
                    // Without explicit indices, the sequential buffer for the primitive topology
                    // is used and given the index count through method_31920. Here indexType stays
                    // null, unlike in the null-mesh case, and getIndexType reads the type from
                    // that buffer instead.
                    final VertexFormat.class_5596 primitiveTopology = drawState.comp_752();
                    final RenderSystem.class_5590 auto = RenderSystem.getSequentialBuffer(primitiveTopology);
                    this.indexBuffer = null;
                    this.indexType = null;
                    this.autoIndexBuffer = auto;
                    auto.method_31920(this.indexCount);
                }
            } finally {
                meshData.close();
            }
        }

        public @Nullable GpuBuffer2 getVertexBuffer() {
            return this.vertexBuffer == null ? null : this.vertexBuffer.getBuffer();
        }

        /**
         * Zero without a vertex view; otherwise the value comes from the view's getOffset.
         */
        public long getVertexBufferSize() {
            return this.vertexBuffer == null ? 0 : this.vertexBuffer.getOffset();
        }

        /**
         * The sequential buffer takes precedence when present, converted through
         * RhiBridge.toRhiBuffer; otherwise this returns the pooled index view's buffer, or null
         * for an empty mesh.
         */
        public GpuBuffer2 getIndexBuffer() {
            if (this.autoIndexBuffer != null) {
                return RhiBridge.toRhiBuffer(this.autoIndexBuffer);
            } else {
                return this.indexBuffer == null ? null : this.indexBuffer.getBuffer();
            }
        }

        /**
         * Zero when a sequential buffer is in use or no index view exists, so only explicit
         * indices report a value, taken from the view's getOffset.
         */
        public long getIndexBufferSize() {
            return this.autoIndexBuffer == null && this.indexBuffer != null ? this.indexBuffer.getOffset() : 0L;
        }

        public IndexType getIndexType() {
            if (this.autoIndexBuffer != null) {
                return RhiBridge.toIndexType(this.autoIndexBuffer.method_31924());
            } else {
                return this.indexType;
            }
        }

        @Override
        public void close() {

        }

        public VertexBufferBase getVertexLayout() {
            return this.vertexLayout;
        }

        public int getIndexCount() {
            return this.indexCount;
        }
    }

    public static final class SourceConsumerCommand implements SelfClosing {

        public final BufferSource source;
        public final Consumer<BufferSource> consumer;

        public SourceConsumerCommand(BufferSource source, Consumer<BufferSource> consumer) {
            this.source = source;
            this.consumer = consumer;
        }
    }

    public static final class RunnableCommand implements SelfClosing {

        public final Runnable task;

        public RunnableCommand(Runnable runnable) {
            this.task = runnable;
        }
    }

    public static final class ReadCommand implements SelfClosing {

        /**
         * Holds a CompletableFuture<ByteBuffer> next to the readback description; nothing in this
         * class completes it.
         */
        final ReadbackTextureInfo readInfo;
        final CompletableFuture<ByteBuffer> readFuture;

        public ReadCommand(ReadbackTextureInfo readInfo, CompletableFuture<ByteBuffer> readFuture) {
            this.readInfo = readInfo;
            this.readFuture = readFuture;
        }
    }

    public static final class BufferInfoCommand implements SelfClosing {

        final BlitRequest info;

        public BufferInfoCommand(BlitRequest info) {
            this.info = info;
        }
    }

    public static final class NameCommand implements SelfClosing {

        public final String name;

        public NameCommand(String name) {
            this.name = name;
        }
    }

    public static final class LabelCommand implements SelfClosing {

        public final String label;

        public LabelCommand(String name) {
            this.label = name;
        }
    }

    public static final class ScissorState implements SelfClosing {

        public final int x;
        public final int y;
        public final int width;
        public final int height;
        public final boolean enabled;


        /**
         * Negative sizes are only logged; the values are stored unchanged, and this constructor
         * always marks the state enabled.
         */
        public ScissorState(int x, int y, int width, int height) {
            if (width < 0) {
                logger.warn("Scissor width must be non-negative: {}", width);
            }
            if (height < 0) {
                logger.warn("Scissor height must be non-negative: {}", height);
            }
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.enabled = true;
        }

        /**
         * Carries just the flag with a zero rectangle; for example, new ScissorState(false) gives
         * enabled false and x, y, width and height all 0.
         */
        public ScissorState(boolean enabled) {
            this.x = 0;
            this.y = 0;
            this.width = 0;
            this.height = 0;
            this.enabled = enabled;
        }
    }

    public static final class ClearColor implements SelfClosing {

        public final float red;
        public final float green;
        public final float blue;
        public final float alpha;

        public ClearColor(float r, float g, float b, float a) {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.alpha = a;
        }
    }

    public static final class MeshBindCommand implements SelfClosing {

        public final IndexedMesh mesh;

        public MeshBindCommand(IndexedMesh mesh) {
            this.mesh = mesh;
        }
    }

    public static final class MeshDrawCommand implements SelfClosing {

        public final NonIndexedMesh mesh;

        public MeshDrawCommand(NonIndexedMesh mesh) {
            this.mesh = mesh;
        }
    }

    public static final class InstancedDrawCommand implements SelfClosing {

        public final InstancedMesh mesh;
        public final int instanceCount;

        /**
         * Reads the mesh's instance count once, so later changes to the mesh do not alter this
         * command's count.
         */
        public InstancedDrawCommand(InstancedMesh mesh) {
            this.mesh = mesh;
            this.instanceCount = mesh.getInstanceCount();
        }

        /**
         * Uses the given count instead of the mesh's own.
         */
        public InstancedDrawCommand(InstancedMesh mesh, int instanceCount) {
            this.mesh = mesh;
            this.instanceCount = instanceCount;
        }
    }

    public static final class BlendStateCommand implements SelfClosing {

        public final BlendState blendState;

        public BlendStateCommand(BlendState blendState) {
            this.blendState = blendState;
        }
    }
}
