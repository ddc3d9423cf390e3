/*
 * Hands out one vertex builder (class_287) per render type and draws each builder's geometry when
 * it is flushed. A render type given a dedicated buffer through allocate or defineBuffer writes
 * into that buffer and joins a priority-ordered flush list. Any other render type writes into a
 * single shared buffer taken from the class_289 instance, so only one of those can be open at a
 * time: lastRenderType records which one it is, and opening another draws it first. endBatch
 * applies a pipeline update to every open NamedRenderType, draws the shared builder and then the
 * ordered lists, and finally resets those pipelines. When no render pass is active,
 * runInRenderPass decides whether a draw gets wrapped in one.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.objects.Reference2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectMap;
import it.unimi.dsi.fastutil.objects.Reference2ObjectSortedMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import net.selvotro.feather.mixin.core.TesselatorAccessor;
import net.minecraft.class_1921;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_9799;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Buffer source with sized and prioritized buffers per render type.
 */
public class BufferSource implements AutoCloseable, class_4597 {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("FMultiBufferSource");
    /**
     * Static, so the warning about a missing main framebuffer in runInRenderPass is logged at most
     * once across all instances.
     */
    private static final AtomicBoolean warnedMissingFramebuffer = new AtomicBoolean(false);

    /**
     * Priority that both allocate overloads pass on. insertBuilder keeps each list in ascending
     * priority, and the lists are flushed in list order, so lower values draw first.
     */
    public final int defaultPriority = 1000;

    public static final int DEFAULT_CAPACITY = 1024;

    /**
     * Calls createDefaultSource, so the instance it yields is an UnsupportedRenderHook.
     */
    protected static final Lazy<BufferSource> instanceFactory = Lazy.of(BufferSource::createDefaultSource);
    protected static final Lazy<FixedBuffer> fixedBufferFactory = Lazy.of(BufferSource::createFixedBuffer);

    protected final BufferStorage bufferStorage;
    /**
     * Builders that are currently open, one per render type. newBufferBuilder adds or replaces an
     * entry, and endBuffer removes the entry before drawing it.
     */
    protected final Map<RenderTypeExtension, class_287> builders = new HashMap<>();

    /**
     * The render type whose builder is writing into the shared fixedBuffer, or null.
     * releaseBuilder sets it back to null when that type is drawn.
     */
    @Nullable
    protected RenderTypeExtension lastRenderType;
    protected final FixedBuffer fixedBuffer;

    /**
     * Named render types configured by updatePipeline during endBatch. finishPipelineBatches
     * resets each one and then empties the list.
     */
    private final List<NamedRenderType> pipelineBatches = new ArrayList<>();

    // Optional; notified of every builder handed out.
    @Nullable
    private BiConsumer<RenderTypeExtension, class_287> observer;

    /**
     * Creates a new buffer source.
     */
    public static BufferSource create() {
        return new BufferSource();
    }

    /**
     * Allocates a byte buffer of the default capacity size.
     * @param renderType The render type to allocate it for.
     * @see #DEFAULT_CAPACITY
     * @see #allocate(RenderTypeExtension, int)
     */
    public void allocate(RenderTypeExtension renderType) {
        this.defineBuffer(renderType, DEFAULT_CAPACITY, defaultPriority);
    }

    /**
     * Allocates a byte buffer of a custom capacity.
     * @param renderType The render type to allocate it for.
     * @param capacity The fixed capacity of this builder.
     * @see #allocate(RenderTypeExtension)
     */
    public void allocate(RenderTypeExtension renderType, int capacity) {
        this.defineBuffer(renderType, capacity, defaultPriority);
    }

    /**
     * After this call, builders for renderType use their own buffer, and opening one never flushes
     * the shared builder. A second call for the same type adds another list entry and replaces the
     * type's map entry.
     */
    public void defineBuffer(RenderTypeExtension renderType, int capacity, int priority) {
        this.bufferStorage.allocate(renderType, capacity, priority);
    }

    /**
     * Storage starts with an empty map, so until allocate runs every render type writes to the
     * shared buffer.
     */
    public BufferSource() {
        this.bufferStorage = new BufferStorage();
        this.fixedBuffer = createFixedBuffer();
    }

    @Override
    public void close() {
        // Closes only the dedicated buffers. The shared fixedBuffer and the open builders are left
        // as they are.
        for (FixedBuffer builder : this.bufferStorage.fixedBuffers.values()) {
            builder.byteBuffer.close();
        }
    }

    public void reset() {
        // Dedicated buffers are closed before the maps are cleared, because afterwards nothing
        // refers to them. Open builders are dropped without being drawn.
        close();

        this.bufferStorage.pipelineBuilders.clear();
        this.bufferStorage.defaultBuilders.clear();
        this.builders.clear();
        this.bufferStorage.fixedBuffers.clear();

        this.lastRenderType = null;
    }

    public boolean hasBuilders() {
        return !this.builders.isEmpty();
    }

    public void setObserver(@Nullable BiConsumer<RenderTypeExtension, class_287> observer) {
        this.observer = observer;
    }

    /**
     * The observer is notified of every builder returned, including one reused from an earlier
     * call.
     */
    public class_287 getBuffer2(RenderTypeExtension renderType) {
        class_287 builder = getOrCreateBuffer(renderType);

        // Read into a local so the null check and the call use the same value even if setObserver
        // runs in between.
        BiConsumer<RenderTypeExtension, class_287> observer = this.observer;
        if (observer != null) {
            observer.accept(renderType, builder);
        }

        return builder;
    }

    /**
     * An open builder whose field_1556 flag is set is reused only when its render type can
     * consolidate consecutive geometry. Otherwise it is drawn first and a fresh builder takes its
     * place. If the flag is clear, the new builder simply replaces the old one in the map without
     * drawing it.
     */
    private class_287 getOrCreateBuffer(RenderTypeExtension renderType) {
        class_287 bufferBuilder = this.builders.get(renderType);

        if (bufferBuilder != null && bufferBuilder.field_1556) {
            if (renderType.feather$canConsolidateConsecutiveGeometry()) {
                return bufferBuilder;
            }

            releaseBuilder(renderType, bufferBuilder);
        }

        return createBuffer(renderType);
    }

    /**
     * The shared buffer backs only one builder at a time. Example: opening unallocated type A and
     * then unallocated type B draws A's geometry before B starts writing, and lastRenderType
     * becomes B.
     */
    protected class_287 createBuffer(RenderTypeExtension renderType) {
        class_287 result;

        FixedBuffer fixedBuffer = this.bufferStorage.fixedBuffers.get(renderType);
        if (fixedBuffer != null) {
            result = newBufferBuilder(renderType, fixedBuffer.byteBuffer);
        } else {
            if (this.lastRenderType != null) {
                flushRenderType(this.lastRenderType);
            }
            result = newBufferBuilder(renderType, this.fixedBuffer.byteBuffer);
            this.lastRenderType = renderType;
        }

        return result;
    }

    /**
     * The Iris render state is suppressed while the builder is constructed and restored in
     * finally, even if construction throws. For an Iris vertex format, setSkipExtension(false) is
     * applied, and the value it returns is passed back to it afterwards.
     */
    protected class_287 newBufferBuilder(RenderTypeExtension renderType, class_9799 byteBufferBuilder) {
        Runnable restoreIris = IrisCompat.IrisRenderState.suppressIrisState();
        class_287 bufferBuilder;
        try {
            VertexFormat format = renderType.feather$format();
            boolean irisFormat = IrisCompat.IrisVertexFormatBridge.isIrisFormat(format);
            boolean skipExtension = irisFormat && IrisCompat.IrisRenderState.setSkipExtension(false);
            try {
                bufferBuilder = new class_287(
                    byteBufferBuilder,
                    RhiBridge.toVertexTopology(renderType.feather$mode()),
                    format
                );
            } finally {
                if (irisFormat) {
                    IrisCompat.IrisRenderState.setSkipExtension(skipExtension);
                }
            }
        } finally {
            restoreIris.run();
        }
        this.builders.put(renderType, bufferBuilder);
        return bufferBuilder;
    }

    /*
     * Flushing happens in several steps:
     * - Flush the last builder.
     * - Flush the ordered Feather builders.
     * - Flush the other ordered builders.
     * - Reset the pipelines of the updated Feather render types.
     */
    @Deprecated(since = "1.21.5", forRemoval = true)
    public void endLastBatch() {
        // Does nothing when no render type holds the shared buffer.
        if (this.lastRenderType == null) {
            return;
        }

        flushRenderType(this.lastRenderType);

        // Cleared here as well, for the case where flushRenderType found no open builder and
        // releaseBuilder never ran.
        this.lastRenderType = null;
    }

    public void endBatch(NamedRenderType.PipelineBuilderConsumer batchPipelineUpdate) {
        // The pipeline is configured before anything is drawn so the update applies to these
        // draws. It is reset afterwards so it does not carry over into the next batch.
        updatePipeline(batchPipelineUpdate);

        endAllBatches();

        finishPipelineBatches();
    }

    @Deprecated(since = "1.21.5")
    public void endAllBatches() {
        // The shared-buffer builder is drawn first. The ordered lists contain only render types
        // with dedicated buffers, so they would never reach it.
        endLastBatch();

        // flush everything in the ordered builders
        flushOrderedBatches();
    }

    @Deprecated
    private void flushRenderType(RenderTypeExtension renderType) {
        // A NamedRenderType is drawn inside a new render pass when none is active. Any other type
        // is wrapped only when Toggles.isDisabled() is true.
        boolean isMinecraftRenderType = !(renderType instanceof NamedRenderType);
        runInRenderPass(() -> endBuffer(renderType), isMinecraftRenderType);
    }

    private void endBuffer(RenderTypeExtension renderType) {
        // Removing the entry before drawing means a repeated flush of the same type finds nothing
        // and is skipped.
        class_287 bufferBuilder = this.builders.remove(renderType);

        if (bufferBuilder != null) {
            releaseBuilder(renderType, bufferBuilder);
        }
    }

    @Deprecated(since = "1.21.5")
    protected void flushOrderedBatches() {
        // Returning early avoids opening render passes when nothing is open.
        if (this.builders.isEmpty()) {
            return;
        }

        // Feather render types first, then the others
        runInRenderPass(() -> {
            // Entries are visited in ascending priority. An entry without an open builder is
            // ignored by endBuffer.
            for (PriorityBuilder orderedBuilder : this.bufferStorage.pipelineBuilders) {
                endBuffer(orderedBuilder.renderType);
            }
        }, false);

        runInRenderPass(() -> {
            for (PriorityBuilder orderedBuilder : this.bufferStorage.defaultBuilders) {
                endBuffer(orderedBuilder.renderType);
            }
        }, true);
    }

    /**
     * Draws from the render type's dedicated buffer if one exists, otherwise from the shared one.
     * Clearing lastRenderType stops createBuffer from flushing the same builder a second time when
     * getOrCreateBuffer has just released it.
     */
    protected void releaseBuilder(RenderTypeExtension renderType, class_287 bufferBuilder) {
        RenderTypeRenderer.buildAndDraw(
                renderType,
                this.bufferStorage.fixedBuffers.getOrDefault(renderType, this.fixedBuffer).byteBuffer,
                bufferBuilder
        );

        if (renderType.equals(this.lastRenderType)) {
            this.lastRenderType = null;
        }
    }

    @Deprecated(since = "1.21.5", forRemoval = true)
    private void runInRenderPass(Runnable runnable, boolean isMinecraftPass) {
        DebugFlags device = DebugFlags.getInstance();
        // Counts as already in a pass when the easter-egg toggle is on or the command encoder
        // reports a current pass. In either case the work runs directly.
        boolean alreadyInPass = Toggles.isEasterEggOn() || device.getCommandEncoder().getCurrentPass() != null;
        boolean implicitRenderPass = !alreadyInPass;
        if (!implicitRenderPass) {
            runnable.run();
            return;
        }

        if (isMinecraftPass && !Toggles.isDisabled()) {
            runnable.run();
            return;
        }

        Framebuffer2 fb = RhiBridge.toRhiRenderTarget(MinecraftHelper.getMainRenderTarget());
        // Without a main framebuffer the work still runs, just without a pass around it.
        if (fb == null) {
            if (warnedMissingFramebuffer.compareAndSet(false, true)) {
                logger.warn("getMainFramebuffer() returned null; running batch flush without pass wrapper");
            }
            runnable.run();
            return;
        }

        // try-with-resources ends the pass after the work. The viewport spans the whole
        // framebuffer.
        try (GpuCommandEncoder2 pass = device.getCommandEncoder().createRenderPass(fb, (ClearStates.Color2) null, null)) {
            pass.setViewport(0, 0, fb.getWidth(), fb.getHeight());
            runnable.run();
        }
    }

    private void updatePipeline(NamedRenderType.PipelineBuilderConsumer update) {
        // lastRenderType is configured first, and the loop skips it, so each open named type is
        // configured and listed once per call.
        if (this.lastRenderType instanceof NamedRenderType) {
            ((NamedRenderType) this.lastRenderType).configure(update);
            this.pipelineBatches.add((NamedRenderType) this.lastRenderType);
        }

        for (RenderTypeExtension renderType : this.builders.keySet()) {
            if (renderType instanceof NamedRenderType && renderType != this.lastRenderType) {
                ((NamedRenderType) renderType).configure(update);
                this.pipelineBatches.add((NamedRenderType) renderType);
            }
        }
    }

    private void finishPipelineBatches() {
        for (NamedRenderType renderType : this.pipelineBatches) {
            renderType.resetPipeline();
        }
        this.pipelineBatches.clear();
    }

    /** Fallback for consumers that only have the vanilla api type. */
    @NotNull
    public class_4588 method_73477(class_1921 renderType) {
        // Throws ClassCastException if the given class_1921 does not implement
        // RenderTypeExtension.
        RenderTypeExtension ext = (RenderTypeExtension) renderType;
        return getBuffer2(ext);
    }

    private static BufferSource createDefaultSource() {
        return new UnsupportedRenderHook();
    }

    private static FixedBuffer createFixedBuffer() {
        // The shared buffer is read from the class_289 instance through the TesselatorAccessor
        // cast.
        TesselatorAccessor accessor = (TesselatorAccessor) class_289.method_1348();
        return new FixedBuffer(accessor.getBuffer());
    }

    /**
     * fixedBuffers is a reference map, so keys match by identity. pipelineBuilders holds
     * NamedRenderType entries and defaultBuilders holds all others, each in ascending priority.
     */
    protected static class BufferStorage {
        public Reference2ObjectMap<RenderTypeExtension, FixedBuffer> fixedBuffers;
        final List<PriorityBuilder> pipelineBuilders = new ArrayList<>();
        final List<PriorityBuilder> defaultBuilders = new ArrayList<>();

        public BufferStorage() {
            // Starts as an immutable empty map. allocate swaps in a linked map whenever the
            // current map is empty, so insertion order is kept from then on.
            fixedBuffers = Reference2ObjectSortedMaps.emptyMap();
        }

        public void allocate(RenderTypeExtension renderType, int capacity, int priority) {
            if (this.fixedBuffers.isEmpty()) {
                this.fixedBuffers = new Reference2ObjectLinkedOpenHashMap<>();
            }

            List<PriorityBuilder> builders = renderType instanceof NamedRenderType ? this.pipelineBuilders : this.defaultBuilders;
            PriorityBuilder result = insertBuilder(builders, renderType, capacity, priority);

            this.fixedBuffers.put(renderType, new FixedBuffer(result));
        }

        /**
         * The new entry is inserted before the first entry with a greater priority, so ties go
         * after existing entries. Example: for priorities [500, 1000], inserting 1000 lands at
         * index 2 and inserting 700 lands at index 1.
         */
        private static PriorityBuilder insertBuilder(List<PriorityBuilder> builders, RenderTypeExtension renderType, int capacity, int priority) {
            int insertIndex = 0;

            for (PriorityBuilder builder : builders) {
                if (priority < builder.getPriority()) {
                    break;
                }
                insertIndex++;
            }

            PriorityBuilder result = new PriorityBuilder(renderType, capacity, priority);
            builders.add(insertIndex, result);
            return result;
        }
    }

    /**
     * The same object is passed to FixedBuffer as the render type's byte buffer, so the ordered
     * entry and the buffer that gets drawn are one instance.
     */
    static class PriorityBuilder extends GrowthBuffer {

        final RenderTypeExtension renderType;
        private final int priority;

        public PriorityBuilder(RenderTypeExtension renderType, int size, int priority) {
            super(size);
            this.renderType = renderType;
            this.priority = priority;
        }

        public int getPriority() {
            return this.priority;
        }

        public RenderTypeExtension getRenderType() {
            return this.renderType;
        }
    }

    protected static class FixedBuffer {
        public final class_9799 byteBuffer;

        public FixedBuffer(class_9799 byteBuffer) {
            this.byteBuffer = byteBuffer;
        }
    }
}
