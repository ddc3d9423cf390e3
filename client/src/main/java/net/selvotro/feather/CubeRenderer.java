package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectSortedMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.selvotro.feather.Pipeline.PipelineConfigurator;
import net.selvotro.feather.mixin.core.TesselatorAccessor;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects geometry per render type and draws it in priority order.
 *
 * <p>Render types are registered via {@link CubeRenderer#register(ConsolidatableRenderType)} and
 * {@link CubeRenderer#register(ConsolidatableRenderType, int)}; unregistered types share a default buffer.
 */
public class CubeRenderer implements AutoCloseable, class_4597 {

    // Priority used when none is given
    public final int defaultPriority = 1000;
    /**
     * Initial buffer size in bytes, used when no size is given.
     */
    public static final int DEFAULT_BUFFER_SIZE = 1024;

    protected static final LazyValue<CubeRenderer> sourceFactory =
            LazyValue.of(CubeRenderer::createUnsupported);
    protected static final LazyValue<BufferWrapper> defaultBufferFactory =
            LazyValue.of(CubeRenderer::createDefaultBuffer);

    protected final BufferConfig config;
    /**
     * At most one open builder per type. It is removed when its geometry is drawn.
     */
    protected final Map<ConsolidatableRenderType, class_287> activeBuilders;
    @Nullable
    protected ConsolidatableRenderType currentType;

    // Default buffer used for unregistered render types.
    protected final BufferWrapper defaultBuffer;

    // Pipelines configured by configurePipeline(), reset afterwards
    private final List<Pipeline> pendingPipelines;

    public static CubeRenderer create() {
        return new CubeRenderer();
    }

    public static CubeRenderer getInstance() {
        return sourceFactory.get();
    }

    public class_287 begin(ConsolidatableRenderType renderType) {
        return this.getBuffer(renderType);
    }

    public void flush() {
        this.endBatch();
    }

    /**
     * Register a render type using the default priority and initial buffer size.
     *
     * @param renderType the render type
     * @see CubeRenderer#DEFAULT_BUFFER_SIZE
     */
    public void register(ConsolidatableRenderType renderType) {
        // Uses 1024 bytes and priority 1000.
        this.register(renderType, DEFAULT_BUFFER_SIZE, this.defaultPriority);
    }

    /**
     * Register a render type with the default priority.
     *
     * @see CubeRenderer#register(ConsolidatableRenderType, int, int)
     * @see CubeRenderer#defaultPriority
     */
    public void register(ConsolidatableRenderType renderType, int initialBufferSize) {
        this.register(renderType, initialBufferSize, this.defaultPriority);
    }

    /**
     * Register a render type with the given initial buffer size and priority.
     *
     * <p>Lower priority buffers are drawn first, and equal-priority buffers are drawn in the order they were added.
     *
     * @param renderType the render type
     * @param initialBufferSize the initial size of the buffer, in bytes
     * @param priority the drawing priority of this render type
     */
    public void register(
            ConsolidatableRenderType renderType,
            int initialBufferSize,
            int priority
    ) {
        // Registering the same type again replaces its entry in buffers and adds a second priority
        // entry. The second endBuilder then finds no builder and draws nothing.
        this.config.register(renderType, initialBufferSize, priority);
    }

    /**
     * Creates a new buffer source.
     */
    public CubeRenderer() {
        this.config = new BufferConfig();
        this.activeBuilders = new HashMap<>();
        this.pendingPipelines = new ArrayList<>();
        // close() never touches this buffer. Only registered buffers are closed by this source.
        this.defaultBuffer = createDefaultBuffer();
    }

    /**
     * Closes the associated buffers of this buffer source.
     */
    @Override
    public void close() {
        for (BufferWrapper wrapper : this.config.buffers.values()) {
            wrapper.buffer.close();
        }
    }

    /**
     * Resets the buffer source to a brand new state: as if the source was just created.
     * Closes all allocated buffers of the source upon the reset.
     */
    public void reset() {
        // The buffers are closed first, while they are still reachable through config.buffers.
        this.close();

        // Clear type list
        this.config.pipelineEntries.clear();
        this.config.otherEntries.clear();
        this.activeBuilders.clear();
        this.config.buffers.clear();
    }

    /**
     * Obtain a buffer for the given {@link ConsolidatableRenderType}.
     *
     * <p>If the requested render type is not registered, the default buffer is used.
     *
     * @param renderType the desired render type
     * @return the provided buffer
     * @see CubeRenderer#register(ConsolidatableRenderType, int)
     */
    public class_287 getBuffer(ConsolidatableRenderType renderType) {
        // For a type whose builder is still open, that builder is returned if the type can
        // consolidate geometry.
        class_287 buffer = this.activeBuilders.get(renderType);
        boolean exists = buffer != null;

        // If the render type does not support consolidation, then draw the existing buffer immediately.
        if (exists && !renderType.feather$canConsolidateConsecutiveGeometry()) {
            // Geometry for non-consolidating types is drawn here, so each getBuffer starts a fresh
            // builder for them.
            this.drawBuffer(renderType, buffer);
            buffer = null;
        }

        if (buffer != null) {
            return buffer;
        }

        return this.beginBuffer(renderType);
    }

    /**
     * Begin a new buffer and return the new buffer builder.
     *
     * <p> By default, transitioning to a new render type will immediately end the current render type.
     */
    protected class_287 beginBuffer(ConsolidatableRenderType renderType) {
        // Check registered buffers
        BufferWrapper wrapper = this.config.buffers.get(renderType);
        class_287 builder;

        // Registered types own separate buffers, so several can be open and interleaved.
        if (wrapper != null) {
            // Render type is registered: return the buffer builder
            // This allows different render types to be interleaved
            builder = this.createBufferBuilder(renderType, wrapper.buffer);
        } else {
            // Render type is not registered: use the default buffer

            // Draw current type: we only allow one type to be interleaved at a time
            if (this.currentType != null) {
                // Unregistered types share the default buffer, so the previous one is drawn before
                // the buffer is reused.
                this.endType(this.currentType);
            }

            builder = this.createBufferBuilder(renderType, this.defaultBuffer.buffer);
            this.currentType = renderType;
        }

        return builder;
    }

    /**
     * Creates a buffer builder for the given render type on the given buffer and tracks it as active.
     */
    protected class_287 createBufferBuilder(ConsolidatableRenderType renderType, class_9799 buffer) {
        // The extension is skipped only while the builder is created outside level rendering. It
        // is switched back off right after.
        IrisSupport.MixinBridge.setSkipExtension(!IrisSupport.MixinBridge.isRenderingLevel());

        class_287 builder = new class_287(
                buffer,
                renderType.feather$mode().vertexFormat,
                renderType.feather$format()
        );

        // Replaces any builder still stored for this type.
        this.activeBuilders.put(renderType, builder);
        IrisSupport.MixinBridge.setSkipExtension(false);

        return builder;
    }

    /**
     * Finish the current type being interleaved.
     */
    public void finishLastType() {
        // Drawing through endType also clears currentType in drawBuffer. The assignment here
        // covers a type that had no builder.
        if (this.currentType != null) {
            this.endType(this.currentType);
            this.currentType = null;
        }
    }

    /**
     * Apply the pipeline configuration to the active pipelines, draw everything,
     * then reset those pipelines.
     *
     * @param pipelineMutator the pipeline mutator
     */
    public void configurePipeline(PipelineConfigurator pipelineMutator) {
        // Register pipeline values
        this.applyConfigurator(pipelineMutator);
        // Draw
        this.endBatch();
        // Undo pipeline values
        this.resetPipelines();
    }

    public void endBatch() {
        // The default-buffer type is drawn first, then the registered types by priority.
        this.finishLastType();
        this.flushAll();
    }

    /**
     * Flush the specific render type.
     *
     * @param renderType the render type to draw
     */
    public void finishType(ConsolidatableRenderType renderType) {
        this.endType(renderType);
    }

    // private implementation

    @Deprecated
    private void endType(ConsolidatableRenderType type) {
        // Pipeline types take the non-stride branch of withRenderPass.
        boolean ifPassMatters = !(type instanceof Pipeline);
        this.withRenderPass(() -> this.endBuilder(type), ifPassMatters);
    }

    private void endBuilder(ConsolidatableRenderType renderType) {
        // Removing before drawing ensures each builder is drawn only once.
        class_287 builder = this.activeBuilders.remove(renderType);
        if (builder != null) {
            this.drawBuffer(renderType, builder);
        }
    }

    protected void flushAll() {
        // With nothing open, no render pass is started.
        if (this.activeBuilders.isEmpty()) {
            return;
        }

        // Registered pipeline types first
        this.withRenderPass(
                () -> {for (PriorityEntry e : this.config.pipelineEntries)this.endBuilder(e.type);},
                false
        );

        // Then all other registered types
        this.withRenderPass(
                () -> {for (PriorityEntry e : this.config.otherEntries)this.endBuilder(e.type);},
                true
        );
    }

    /**
     * Unregistered types draw from the default buffer.
     */
    protected void drawBuffer(ConsolidatableRenderType renderType, class_287 builder) {
        BufferDrawer.drawBuilder(
                renderType,
                this.config.buffers.getOrDefault(renderType, this.defaultBuffer).buffer,
                builder
        );

        // Once the current type is drawn, the next unregistered type need not end it.
        if (renderType.equals(this.currentType)) {
            this.currentType = null;
        }
    }

    private void withRenderPass(Runnable drawTask, boolean stridePass) {
        // An active pass is reused. No pass is opened or closed here.
        if (RenderPassState.isPassActive()) {
            drawTask.run();

            return;
        }

        // In a legacy setup, stride draws run without a pass.
        if (stridePass && !RenderPassState.isNotLegacy()) {
            drawTask.run();

            return;
        }

        boolean irisRendering = IrisSupport.isIrisLoaded()
                && IrisSupport.IrisApi.isShaderPackInUse()
                && IrisSupport.MixinBridge.isRenderingLevel();
        boolean optifineRendering = OptifineCompat.isOptifinePresent()
                && OptifineCompat.areShadersLoaded()
                && OptifineCompat.ShadersHooks.isRenderingWorldMethod.getBooleanValue();

        boolean x = irisRendering || optifineRendering;

        // Check if the game is within-world rendering
        boolean isWorldRender = GuiceServices.getInstance(RenderGraphExecutor.class)
                .getLastPhase().withinWorld();
        boolean begins = false;

        try {
            // Opening an implicit pass during world or shader rendering is either fatal or logged,
            // as the Feather flags decide.
            if (x || isWorldRender) {
                if (WishFlags.isCrashOnFallible()) {
                    throw new IllegalStateException("no.");
                }

                if (WishFlags.isDebugMessage()) {
                    FeatherLog.FeatherLogger.errorFormatted("FMultiBufferSource: ", "renderPassScope(): implicit " +
                                    "render pass within world detected.\n" +
                                    "isWorld = {}\n" +
                                    "isIrisShaderWorldRendering = {}\n" +
                                    "isOptifineShaderWorldRendering = {}\n",
                            "stack trace: {}",
                            isWorldRender,
                            irisRendering,
                            optifineRendering,
                            FeatherLog.stackTrace(new IllegalStateException("no.")));
                }
            }

            // Shader rendering: open a pass with its own clear state
            if (x) {
                // The result of beginPass is passed to finishPass below.
                begins = RenderPassState.beginPass(new ClearState().enableIntColor());
            } else{
                // Otherwise open the default render pass
                RenderPassState.beginDefaultPass();
            }

            drawTask.run();
        } finally {
            // Runs even if drawTask throws. The branch matches the one that opened the pass.
            if (x) {
                RenderPassState.finishPass(begins);
            } else {
                RenderPassState.clearPass();
            }
        }
    }

    // Apply the configurator to the current and all other active pipelines
    private void applyConfigurator(PipelineConfigurator base) {
        // The t != currentType test below keeps the current pipeline from being configured and
        // queued twice.
        if (this.currentType instanceof Pipeline) {
            ((Pipeline) this.currentType).updatePipeline(base);
            this.pendingPipelines.add((Pipeline) this.currentType);
        }

        for (ConsolidatableRenderType t : this.activeBuilders.keySet()) {
            if (t instanceof Pipeline && t != this.currentType) {
                ((Pipeline) t).updatePipeline(base);
                this.pendingPipelines.add((Pipeline) t);
            }
        }
    }

    private void resetPipelines() {
        // Clearing the list means the next configurePipeline resets only its own pipelines.
        for (Pipeline pipeline : this.pendingPipelines) pipeline.resetPipeline();

        this.pendingPipelines.clear();
    }

    @Override
    @NotNull
    public class_4588 method_73477(class_1921 renderType) {
        // Every class_1921 passed in must implement ConsolidatableRenderType, or this throws
        // ClassCastException.
        return this.getBuffer((ConsolidatableRenderType) renderType);
    }

    // buffer config class

    protected static class BufferConfig {

        public Map<ConsolidatableRenderType, BufferWrapper> buffers;

        final List<PriorityEntry> pipelineEntries = new ArrayList<>();
        final List<PriorityEntry> otherEntries = new ArrayList<>();

        public BufferConfig() {
            // The shared empty map means nothing is allocated until the first register swaps in a
            // linked map.
            this.buffers = Object2ObjectSortedMaps.emptyMap();
        }

        public void register(ConsolidatableRenderType renderType, int initialBufferSize, int priority) {
            if (this.buffers.isEmpty()) {
                this.buffers = new Object2ObjectLinkedOpenHashMap<>();
            }

            PriorityEntry entry = insertSorted(
                    renderType instanceof Pipeline ? this.pipelineEntries : this.otherEntries,
                    renderType,
                    initialBufferSize,
                    priority
            );
            // The entry itself is the buffer
            this.buffers.put(renderType, new BufferWrapper(entry));
        }

        private static PriorityEntry insertSorted(List<PriorityEntry> list, ConsolidatableRenderType type, int size, int priority) {
            // Find the insertion point after all entries with lower or equal priority
            int insertionPoint = 0;
            Iterator<PriorityEntry> iterator = list.iterator();
            // Skips every entry with lower or equal priority, so equal priorities keep their
            // registration order. In [500, 1000, 1000], a new 1000 goes to index 3 and a new 700
            // goes to index 1.
            while (iterator.hasNext() && priority >= iterator.next().getPriority()) {
                insertionPoint++;
            }

            PriorityEntry entry = new PriorityEntry(type, size, priority);
            list.add(insertionPoint, entry);

            return entry;
        }

    }


    /**
     * Handed to BufferWrapper as the type's class_9799, with bufSize as its initial size.
     */
    static class PriorityEntry extends SmartCache {

        final ConsolidatableRenderType type;
        private final int priority;

        public PriorityEntry(ConsolidatableRenderType type, int bufSize, int priority) {
            super(bufSize);
            this.type = type;
            this.priority = priority;
        }

        public int getPriority() {
            return this.priority;
        }

        public ConsolidatableRenderType getType() {
            return this.type;
        }

    }

    // buffer wrapper class

    protected static class BufferWrapper {

        public final class_9799 buffer;

        public BufferWrapper(class_9799 buffer) {
            this.buffer = buffer;
        }

    }


    private static CubeRenderer createUnsupported() {
        // The shared instance behind getInstance(); its callers draw through it.
        return new CubeRenderer();
    }

    private static BufferWrapper createDefaultBuffer() {
        // The default buffer is taken from class_289.method_1348() through TesselatorAccessor, not
        // allocated by this source.
        return new BufferWrapper(
                ((TesselatorAccessor) class_289.method_1348()).getBuffer()
        );
    }

}
