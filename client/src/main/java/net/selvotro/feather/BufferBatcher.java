/*
 * Singleton service that queues BufferBatchSubmission entries by render phase and, when a batch is
 * submitted, turns each entry into a BufferedDrawCommand. Buffers come from one
 * BatchBufferAllocator through getBuffer, and only buffers of type BatchBufferBuilder are
 * accepted. In add, a missing ShaderProgramData is built from the layout of the submission's
 * pipeline, and cacheable entries have their matrix uniforms updated for the phase before they are
 * queued. reset clears both the queued batches and the buffer pool.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_287;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public final class BufferBatcher extends ListBatcher<BufferBatcher.BufferBatchSubmission> implements LocalService {

    private final BatchBufferAllocator bufferPool;
    private final LayoutManager renderBuffers;
    private final MatrixUniformUpdater instanceBatcher;

    @Inject
    private BufferBatcher(RenderGraphExecutor renderGraph, LayoutManager renderBuffers) {
        super(renderGraph, RenderPhase.worldAndUiPhases());
        this.bufferPool = new BatchBufferAllocator(524288);
        this.renderBuffers = renderBuffers;
        this.instanceBatcher = new MatrixUniformUpdater();
    }

    public void submit(BufferBatchSubmission mesh) {
        this.enqueue(mesh, mesh.getPhase());
    }

    /**
     * Both overloads allocate from the same pool. This one unwraps the Pipeline to its
     * RenderPipeline3 first.
     */
    public class_287 getBuffer(String name, Pipeline renderType, int indexGroup) {
        return bufferPool.allocate(name, renderType.getPipeline(), indexGroup);
    }

    public class_287 getBuffer(String name, RenderPipeline3 renderType, int indexGroup) {
        return bufferPool.allocate(name, renderType, indexGroup);
    }

    @Override
    protected void add(RenderPhase phase, BufferBatchSubmission mesh) {
        // Entries made with the three-argument constructor arrive with a null mesh, so it is built
        // here from the layout for their pipeline before queuing.
        if (mesh.mesh == null) {
            ShaderProgramLayout interop = renderBuffers.getLayout(mesh.renderType);
            mesh.mesh = new ShaderProgramData(interop);
        }

        // The uniforms are updated at add time, using the phase info that the executor's pass
        // scheduler holds for this phase.
        if (mesh.cacheable) {
            PhaseInfo passId = executor.getPassScheduler().getPhaseInfo(phase);
            this.instanceBatcher.updateMatrixUniforms(mesh.mesh, passId);
        }

        // The mesh must be set and updated before the entry is handed to the queue.
        super.add(phase, mesh);
    }

    @Override
    protected void submitBatch(PassContext context, ItemSubmitter renderQueue, List<BufferBatchSubmission> data) {
        // offset is the entry's position within this batch: the first entry gets 0, the next 1,
        // and so on, and the count restarts at 0 on each call.
        int offset = 0;
        for (BufferBatchSubmission mesh : data) {

            renderQueue.submit(new BufferedDrawCommand(mesh.renderType, mesh.mesh, mesh.buffer, offset, 0.0));

            offset += 1;
        }
    }

    @Override
    protected boolean accepts(BufferBatchSubmission data) {
        // The constructors already reject other buffer types, so this check repeats that rule at
        // queue time.
        boolean batcherAllocated = data.buffer instanceof BatchBufferBuilder;
        Assert.assertThat(batcherAllocated, "You are allowed to only batch buffers allocated by the batcher");
        return batcherAllocated;
    }


    @Override
    public void reset() {
        // The inherited queued state is cleared first, then the allocator that both getBuffer
        // overloads draw from.
        super.reset();
        bufferPool.reset();
    }

    @Override
    protected boolean supportsImmediate(BufferBatchSubmission data) {
        // Returns true only when the executor's last phase lies outside the world; the assertion
        // message includes that phase.
        RenderPhase lastPhase = executor.getLastPhase();
        boolean requiresImmediate = !lastPhase.withinWorld();
        Assert.assertThat(!requiresImmediate, "You cannot immediately render right now. Last phase: %s", executor.getLastPhase());
        return requiresImmediate;
    }

    /**
     * Both constructors reject any buffer that is not a BatchBufferBuilder, so a wrong buffer
     * fails when the entry is made.
     */
    public static class BufferBatchSubmission extends PhasedSubmission {

        protected final RenderPipeline3 renderType;
        protected final class_287 buffer;
        @Nullable
        protected ShaderProgramData mesh;
        protected final boolean cacheable;

        public BufferBatchSubmission(RenderPhase phase, RenderPipeline3 renderType, @NotNull ShaderProgramData mesh, boolean cacheable, class_287 buffer) {
            super(phase);
            if (!(buffer instanceof BatchBufferBuilder)) {
                throw new IllegalStateException("You are allowed to only batch buffers allocated by the batcher");
            }

            this.renderType = renderType;
            this.buffer = buffer;
            this.mesh = mesh;
            this.cacheable = cacheable;
        }

        /**
         * Leaves mesh null for add to fill in, and marks the entry cacheable so its matrix
         * uniforms are updated.
         */
        public BufferBatchSubmission(RenderPhase phase, RenderPipeline3 renderType, class_287 buffer) {
            super(phase);
            if (!(buffer instanceof BatchBufferBuilder)) {
                throw new IllegalStateException("You are allowed to only batch buffers allocated by the batcher");
            }

            this.renderType = renderType;
            this.buffer = buffer;
            this.mesh = null;
            this.cacheable = true;
        }
    }
}
