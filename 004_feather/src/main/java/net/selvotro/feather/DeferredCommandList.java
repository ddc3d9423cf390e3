/*
 * Records render calls as RenderCommand objects in an ordered list instead of issuing GL work.
 * DefaultCommandExecutor later replays the list through getCommands and trips the TripLatch that
 * getResult returns. Pipeline changes are deduplicated by identity, program data is cloned when it
 * is recorded, and draw calls made before any pipeline are dropped. reset clears the list, the
 * remembered pipeline and the latch so the object can be reused. discardCommands also closes the
 * mesh data held by buffer draws that were never executed.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_287;
import net.minecraft.class_4597;

public final class DeferredCommandList implements DrawCommandEncoder {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("DeferredCommandList");

    private static final int INITIAL_CAPACITY = 256;
    private static final boolean debugMarkersEnabled = RuntimeFlags.isDebugMode();

    private final List<RenderCommand> commands;
    private final TripLatch resultHandle;
    /**
     * Last pipeline recorded. It is used both to skip repeated setPipeline calls and to gate draw
     * calls, and only reset clears it.
     */
    private RenderPipeline3 currentPipeline;

    public DeferredCommandList() {
        this.commands = new ArrayList<>(INITIAL_CAPACITY);
        this.resultHandle = new TripLatch();
    }

    @Override
    public CommandResult getResult() {
        return resultHandle;
    }

    @Override
    public void setPipeline(RenderPipeline3 pipeline) {
        // An identity check: setting the same pipeline object twice records one TargetCommand,
        // while an equal but distinct object records another.
        if (this.currentPipeline != pipeline) {
            this.currentPipeline = pipeline;
            addCommand(new CommandTypes.TargetCommand(pipeline));
        }
    }

    @Override
    public void setProgramData(ProgramUniforms programData) {
        // The clone is what gets recorded, so changing the caller's object after this call does
        // not affect the replayed draw.
        ProgramUniforms dataCopy = programData.clone();
        addCommand(new CommandTypes.SourceCommand(dataCopy));
    }

    @Override
    public void drawBuffer(class_287 meshData) {
        // The draw is dropped rather than recorded when no pipeline is set, and the caller gets no
        // signal beyond the log.
        if (!checkPipelineSet()) return;
        addCommand(new CommandTypes.MeshCommand(meshData));
    }

    @Override
    public void submitBufferSource(class_4597 bufferSource, Consumer<class_4597> callback) {
        addCommand(new CommandTypes.BufferSourceCommand(bufferSource, callback));
    }

    @Override
    public void enqueueCallback(Runnable action) {
        addCommand(new CommandTypes.RunnableCommand(action));
    }

    @Override
    public CompletableFuture<ByteBuffer> readTexturePixels(PassPayload output) {
        // The future stays pending until the executor runs the read. It then holds either the
        // filled buffer or an exception.
        CompletableFuture<ByteBuffer> future = new CompletableFuture<>();
        addCommand(new CommandTypes.AsyncReadCommand(output, future));
        return future;
    }

    @Override
    public void blitTexture(TextureBlit blit) {
        addCommand(new CommandTypes.ReferenceCommand(blit));
    }

    @Override
    public void pushDebugGroup(String label) {
        // Markers are recorded only in debug mode, and the same flag gates both push and pop, so
        // recorded pairs stay matched.
        if (debugMarkersEnabled) {
            addCommand(new CommandTypes.LabelCommand(label));
        }
    }

    @Override
    public void popDebugGroup(String label) {
        if (debugMarkersEnabled) {
            addCommand(new CommandTypes.NameCommand(label));
        }
    }

    @Override
    public void setScissor(int x, int y, int width, int height) {
        addCommand(new CommandTypes.ScissorCommand(x, y, width, height));
    }

    @Override
    public void disableScissor() {
        addCommand(new CommandTypes.ScissorCommand(false));
    }

    @Override
    public void clearColor(float r, float g, float b, float a) {
        addCommand(new CommandTypes.ViewportCommand(r, g, b, a));
    }

    @Override
    public void drawIndexedMesh(IndexedMesh mesh) {
        if (!checkPipelineSet()) return;
        addCommand(new CommandTypes.ItemCommand(mesh));
    }

    @Override
    public void drawMesh(NonIndexedMesh mesh) {
        if (!checkPipelineSet()) return;
        addCommand(new CommandTypes.StateCommand(mesh));
    }

    @Override
    public void drawInstancedMesh(InstancedMesh mesh) {
        if (!checkPipelineSet()) return;
        addCommand(new CommandTypes.IndexedCommand(mesh));
    }

    @Override
    public void drawInstancedMeshCount(InstancedMesh mesh, int instances) {
        if (!checkPipelineSet()) return;
        addCommand(new CommandTypes.IndexedCommand(mesh, instances));
    }

    @Override
    public void setRenderTarget(ObjectRef target) {
        addCommand(new CommandTypes.ObjectCommand(target));
    }

    /**
     * Clears all recorded commands and the current pipeline.
     */
    public void reset() {
        commands.clear();
        currentPipeline = null;
        resultHandle.reset();
    }

    /**
     * The executor closes mesh data as it draws each buffer, so this method is for lists discarded
     * without running. It closes each pending buffer draw's data and then resets.
     */
    public void discardCommands() {
        for (RenderCommand cmd : commands) {
            if (cmd instanceof CommandTypes.MeshCommand meshData &&meshData.meshData != null) {
                meshData.meshData.close();
            }
        }
        reset();
    }

    List<RenderCommand> getCommands() {
        return commands;
    }

    @Override
    public int getCommandCount() {
        return commands.size();
    }

    TripLatch getResultHandle() {
        return resultHandle;
    }

    // Internal

    private void addCommand(RenderCommand command) {
        commands.add(command);
        // When stats are enabled, every recorded command is also registered for debugging and
        // counted by its class name.
        if (RenderGraphStats.isEnabled()) {
            CommandDebugRegistry.record(command);
            RenderGraphStats.recordState(command.getClass().getSimpleName());
        }
    }

    private boolean checkPipelineSet() {
        // In development mode, throwIllegalState is called first. Otherwise the miss is logged and
        // the command is skipped.
        if (currentPipeline == null) {
            if (RuntimeFlags.isDevelopmentModeEnabled()) {
                LOGGER.throwIllegalState("No pipeline set before draw/uniform command");
            }
            LOGGER.log("No pipeline set before draw/uniform command");
            return false;
        }
        return true;
    }
}
