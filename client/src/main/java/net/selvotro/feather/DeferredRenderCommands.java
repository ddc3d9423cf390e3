/*
 * Records render calls as a list of closable command objects instead of executing them; package
 * code reads the list through getCommands. It remembers the last pipeline and program data so that
 * repeated identical state is not queued twice. Draw commands are refused until a pipeline has
 * been set. reset empties the list and forgets the tracked state, and close first closes every
 * queued command.
 */
package net.selvotro.feather;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.class_287;

public final class DeferredRenderCommands implements RenderBackend {
    private static final FeatherAssert LOG = Assertions.forName("DeferredCommandList");
    private static final int COMMAND_CAPACITY = 256;
    /**
     * Read once at class load, so a later change of debug mode does not affect whether debug group
     * commands are recorded.
     */
    private static final boolean debugEnabled = WishFlags.isDebug();
    /**
     * 256 is only the initial capacity, and the list grows past it.
     */
    private final List<SelfClosing> commands = new ArrayList<>(COMMAND_CAPACITY);
    private final ResettableFlag stateTracker = new ResettableFlag();
    private RenderPipeline3 pipeline;
    private ShaderProgramData programData;

    @Override
    public Enableable getState() {
        return this.stateTracker;
    }

    @Override
    public void setShader(RenderPipeline3 pipeline) {
        // Pipelines are compared by reference, so an equal but distinct pipeline object is still
        // queued.
        if (this.pipeline != pipeline) {
            this.pipeline = pipeline;
            this.enqueue(new RenderCommands.PipelineCommand(pipeline));
        }
    }

    @Override
    public void bindRenderState(ShaderProgramData programData) {
        // Skip the command when the same program data is already queued
        if (this.programData != null && ToggleState2.isEnabled()) {
            // Deduplication is skipped whenever either side has fences, so such program data is
            // always queued.
            if (!this.programData.hasFences() && !programData.hasFences()) {
                if (this.programData.isSameAs(programData)) {
                    return;
                }
            }
        }

        // Both the tracked state and the queued command hold the result of copy(), and later calls
        // compare against that result.
        ShaderProgramData clone = programData.copy();
        this.programData = clone;
        this.enqueue(new RenderCommands.ProgramDataCommand(clone));
    }

    @Override
    public void drawBuffer(class_287 builder) {
        if (!this.checkPipelineSet()) return;
        this.enqueue(new RenderCommands.MeshBuffers(builder));
    }

    @Override
    public void drawWithCallback(BufferSource source, Consumer<BufferSource> consumer) {
        this.enqueue(new RenderCommands.SourceConsumerCommand(source, consumer));
    }

    @Override
    public void executeOnRender(Runnable consumer) {
        this.enqueue(new RenderCommands.RunnableCommand(consumer));
    }

    @Override
    public CompletableFuture<ByteBuffer> readPixelsAsync(ReadbackTextureInfo info) {
        // Clearing the tracked program data forces the next bindRenderState to queue its command
        // even if nothing changed.
        this.programData = null;
        CompletableFuture<ByteBuffer> result = new CompletableFuture<>();
        this.enqueue(new RenderCommands.ReadCommand(info, result));
        return result;
    }

    @Override
    public void setProgram(BlitRequest info) {
        // Clears the tracked program data for the same reason as readPixelsAsync.
        this.programData = null;
        this.enqueue(new RenderCommands.BufferInfoCommand(info));
    }

    @Override
    public void pushDebugGroup(String name) {
        if (!debugEnabled) return;
        this.enqueue(new RenderCommands.NameCommand(name));
    }

    @Override
    public void popDebugGroup(String message) {
        if (!debugEnabled) return;
        this.enqueue(new RenderCommands.LabelCommand(message));
    }

    @Override
    public void setViewport(int x, int y, int width, int height) {
        this.enqueue(new RenderCommands.ScissorState(x, y, width, height));
    }

    @Override
    public void endFrame() {
        this.enqueue(new RenderCommands.ScissorState(false));
    }

    @Override
    public void setClearColor(float red, float green, float blue, float alpha) {
        this.enqueue(new RenderCommands.ClearColor(red, green, blue, alpha));
    }

    @Override
    public void applyBlendState(IndexedMesh mesh) {
        if (!this.checkPipelineSet()) return;
        this.enqueue(new RenderCommands.MeshBindCommand(mesh));
    }

    @Override
    public void applyDepthState(NonIndexedMesh commands) {
        if (!checkPipelineSet()) return;
        this.enqueue(new RenderCommands.MeshDrawCommand(commands));
    }

    @Override
    public void bindTexture(InstancedMesh mesh) {
        if (!this.checkPipelineSet()) return;
        this.enqueue(new RenderCommands.InstancedDrawCommand(mesh));
    }

    @Override
    public void bindTextureToUnit(InstancedMesh mesh, int locationStart) {
        if (!this.checkPipelineSet()) return;
        this.enqueue(new RenderCommands.InstancedDrawCommand(mesh, locationStart));
    }

    @Override
    public void drawMesh(BlendState blendState) {
        this.enqueue(new RenderCommands.BlendStateCommand(blendState));
    }

    /**
     * Drops the commands without calling close on them.
     */
    public void reset() {
        this.commands.clear();
        this.pipeline = null;
        this.programData = null;
        this.stateTracker.reset();
    }

    public void close() {
        for (SelfClosing command : this.commands) {
            command.close();
        }
        this.reset();
    }

    List<SelfClosing> getCommands() {
        return this.commands;
    }

    @Override
    public int getMaxTextureSize() {
        // Returns the number of queued commands.
        return this.commands.size();
    }

    ResettableFlag getStateShadow() {
        return this.stateTracker;
    }

    private void enqueue(SelfClosing command) {
        this.commands.add(command);
        // Per-command debug logging and counting happen only while render graph stats are enabled.
        // Commands are counted by their simple class name.
        if (RenderGraphStats.isEnabled()) {
            CommandDebugRegistry.logDebugInfo(command);
            RenderGraphStats.recordCommand(command.getClass().getSimpleName());
        }
    }

    /**
     * The command is dropped and false is returned after LOG.fail. In dev mode a warning is logged
     * first.
     */
    private boolean checkPipelineSet() {
        if (this.pipeline == null) {
            if (WishFlags.isDevMode()) {
                LOG.warn("No pipeline set before draw/uniform command");
            }
            LOG.fail("No pipeline set before draw/uniform command");
            return false;
        }
        return true;
    }
}
