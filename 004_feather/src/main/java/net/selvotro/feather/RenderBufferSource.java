/*
 * Hands out one vertex builder per render type and later draws each builder from the buffer behind
 * it. Types registered through the allocate methods own a buffer and are kept in two
 * priority-ordered lists: FeatherRenderType instances go in the consolidated list and the rest in
 * the standard list. Any other type writes into the single fallback buffer from the tesselator, so
 * only one such type, tracked in lastRenderType, can be open at a time. endBatch draws that open
 * fallback type first and then every registered type, consolidated before standard, each wrapped
 * by runInScope.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectSortedMaps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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

public class RenderBufferSource implements AutoCloseable, class_4597 {
    private static final Logger logger = DevLog.getLogger("FMultiBufferSource");
    public final int defaultPriority = 1000;
     public static final int defaultBufferSize = 1024;

    protected static final Lazy<RenderBufferSource> factory = Lazy.of(RenderBufferSource::createInstance);
    protected static final Lazy<BufferHolder> bufferFactory = Lazy.of(RenderBufferSource::createFallbackBuffer);

    protected final LayerBuffers layers;
    /**
     * A key here means geometry was started for that type and not yet drawn; flushType removes the
     * entry when it draws it.
     */
    protected final Map<FeatherRenderable, class_287> builders = new HashMap<>();
    @Nullable
    protected FeatherRenderable lastRenderType;
    protected final BufferHolder fallbackBuffer;

    public static RenderBufferSource create() {
        return new RenderBufferSource();
    }

    public void allocate(FeatherRenderable renderType) {
        this.allocateWithPriority(renderType, defaultBufferSize, defaultPriority);
    }

    public void allocateWithSize(FeatherRenderable renderType, int bufferSize){
        this.allocateWithPriority(renderType, bufferSize, defaultPriority);
    }

    /**
     * Lower priority values are drawn earlier, and equal values keep their registration order.
     */
    public void allocateWithPriority(FeatherRenderable renderType, int bufferSize, int priority){
        this.layers.register(renderType, bufferSize, priority);
    }

    public RenderBufferSource(){
        this.layers = new LayerBuffers();
        this.fallbackBuffer = RenderBufferSource.createFallbackBuffer();
    }

    @Override
    public void close() {
        // Only registered buffers are closed; the fallback buffer comes from the tesselator and is
        // left open.
        for(BufferHolder value : this.layers.buffers.values()) {
            value.buffer.close();
        }
    }

    public void reset() {
        // Pending builders are dropped without drawing and all registrations are forgotten, so
        // types must be allocated again to get their own buffer.
        this.close();
        this.layers.consolidatedEntries.clear();
        this.layers.standardEntries.clear();
        this.builders.clear();
        this.layers.buffers.clear();
    }

    public class_287 getBuffer3(FeatherRenderable renderType) {
        class_287 builder = this.builders.get(renderType);
        boolean previousExists = builder != null;
        // A type that cannot merge consecutive geometry has its pending builder drawn at once, so
        // each request starts a new builder. Mergeable types keep appending to the existing
        // builder.
        if(previousExists && !renderType.feather$canConsolidateConsecutiveGeometry()) {
            drawBuffer(renderType, builder);
            previousExists = false;
            builder = null;
        }

        return previousExists ? builder : getOrCreateBuffer(renderType);
    }

    protected class_287 getOrCreateBuffer(FeatherRenderable renderType) {
        BufferHolder bufferAllocator = this.layers.buffers.get(renderType);
        class_287 builder;
        if (bufferAllocator != null) {
            builder = this.createBuilder(renderType, bufferAllocator.buffer);
        } else {
            if (this.lastRenderType != null) {
                this.flushTypeScoped(this.lastRenderType);
            }

            builder = this.createBuilder(renderType, this.fallbackBuffer.buffer);
            this.lastRenderType = renderType;
        }
        return builder;
    }

    protected class_287 createBuilder(FeatherRenderable renderType, class_9799 allocator) {
        class_287 builder = new class_287(allocator, renderType.feather$mode().vertexFormat, renderType.feather$format());
        // Replaces any earlier builder for the type, which is how getBuffer3 restarts a type after
        // drawing it.
        this.builders.put(renderType, builder);
        return builder;
    }

    @Deprecated(since = "1.21.5",forRemoval = true)
    public void endLastBatch() {
        if(this.lastRenderType == null) return;
        this.flushTypeScoped(this.lastRenderType);
        this.lastRenderType = null;
    }

    /**
     * Pipelines are updated before drawing and reset afterwards, so the consumer's changes apply
     * only to this batch.
     */
    public void consolidate(FeatherRenderType.PipelineConsumer consumer) {
        this.applyConsolidated(consumer);
        this.endBatch();
        this.finishConsolidated();
    }

    @Deprecated(since = "1.21.5")
    public void endBatch() {
        this.endLastBatch();
        this.flushAll();
    }

    @Deprecated
    private void flushTypeScoped(FeatherRenderable renderType) {
        // FeatherRenderType counts as consolidated and any other type as standard. This decides
        // whether runInScope may skip opening a pass.
        final boolean isStandard = !(renderType instanceof FeatherRenderType);
        this.runInScope(() -> {
            this.flushType(renderType);
        },isStandard);
    }

    private void flushType(FeatherRenderable renderType) {
        // Removing the builder means a type is drawn at most once per flush, so a type registered
        // twice (and listed twice) is still drawn once. A type with no pending builder does
        // nothing.
        class_287 builder = this.builders.remove(renderType);
        if(builder == null) return;
        this.drawBuffer(renderType,builder);
    }

    @Deprecated(since = "1.21.5")
    protected void flushAll() {
        // With nothing pending, no default pass is opened.
        if(this.builders.isEmpty()) return;

        this.runInScope(() -> {
            // Consolidated entries are drawn before standard ones, and each list is walked in
            // ascending priority.
            for(RenderTypeEntry entry : this.layers.consolidatedEntries) this.flushType(entry.renderType);
        },false);

        this.runInScope(() -> {
            for(RenderTypeEntry entry : this.layers.standardEntries) this.flushType(entry.renderType);
        },true);
    }
    protected void drawBuffer(FeatherRenderable renderType, class_287 builder) {
        // Types without a registered buffer draw from the fallback buffer.
        RenderTypeRenderer.renderBuilder(renderType,
                this.layers.buffers.getOrDefault(renderType, this.fallbackBuffer).buffer,builder);
        // Clearing lastRenderType keeps getOrCreateBuffer and endLastBatch from drawing the same
        // type again.
        if(renderType.equals(this.lastRenderType)) this.lastRenderType = null;
    }

    // Runs directly inside a pass; otherwise wraps the call in a default pass
    @Deprecated(since = "1.21.5",forRemoval = true)
    private void runInScope(Runnable runnable, boolean standard) {
        // Inside an existing pass the work runs directly, and standard work also runs directly
        // unless passes are disabled. Otherwise a default pass is opened and ended in finally, so
        // it is closed even if drawing throws.
        if(RenderPass2.isInPass()) {
            runnable.run();
            return;
        }

        if(standard && !RenderPass2.isDisabled()) {
            runnable.run();
            return;
        }

        try {
            RenderPass2.beginDefault();
            runnable.run();
        } finally {
            RenderPass2.end();
        }
    }

    private final List<FeatherRenderType> deferredBuffers = new ArrayList<>();

    private void applyConsolidated(FeatherRenderType.PipelineConsumer consumer) {
        // The open fallback type is updated first, then every other type with a pending builder.
        // The identity check keeps lastRenderType from being updated and queued twice.
        if(this.lastRenderType instanceof FeatherRenderType) {
            ((FeatherRenderType)this.lastRenderType).update(consumer);
            this.deferredBuffers.add((FeatherRenderType) this.lastRenderType);
        }

        for(FeatherRenderable renderType : this.builders.keySet()) {
            if(renderType instanceof FeatherRenderType && renderType != this.lastRenderType) {
                ((FeatherRenderType)renderType).update(consumer);
                this.deferredBuffers.add((FeatherRenderType) renderType);
            }
        }
    }

    private void finishConsolidated() {
        for(FeatherRenderType renderType : this.deferredBuffers) {
            renderType.resetPipeline();
        }
        this.deferredBuffers.clear();
    }

    @Override
    @NotNull
    public class_4588 method_73477(class_1921 renderType) {
        // Every incoming render type must also be a FeatherRenderable; any other class_1921 fails
        // this cast with ClassCastException.
        return this.getBuffer3((FeatherRenderable) renderType);
    }

    private static RenderBufferSource createInstance() {
        return new UnsupportedVisitor();
    }

    private static BufferHolder createFallbackBuffer() {
        return new BufferHolder(((TesselatorAccessor)class_289.method_1348()).getBuffer());
    }

    protected static class LayerBuffers {

        public Map<FeatherRenderable, BufferHolder> buffers;

        final List<RenderTypeEntry> consolidatedEntries = new ArrayList<>();
        final List<RenderTypeEntry> standardEntries = new ArrayList<>();

        public LayerBuffers() {
            // Starts as the shared empty map from Object2ObjectSortedMaps. register swaps in a
            // linked hash map whenever the map is empty, so puts go to a map that keeps
            // registration order.
            this.buffers = Object2ObjectSortedMaps.emptyMap();
        }

        /**
         * Registers a render type to create an associated buffer with.
         * When registering a render type it is logged into a list based on if the renderType is consolidated.
         * The priority is used to determine the order within the list, where a lower priority is before a higher
         *
         * @param renderType Non-null renderType to register a buffer with
         * @param bufferSize the size of the buffer to allocate
         * @param priority the priority that determines the order
         */
        public void register(FeatherRenderable renderType, int bufferSize, int priority){
            RenderTypeEntry addedEntry;
            if(this.buffers.isEmpty()) this.buffers = new Object2ObjectLinkedOpenHashMap<>();
            List<RenderTypeEntry> destination = renderType instanceof FeatherRenderType
                    ? this.consolidatedEntries : this.standardEntries;
            addedEntry = insertSorted(destination, renderType, bufferSize, priority);
            // The new entry itself is stored as the type's buffer, sized by bufferSize through its
            // superclass.
            this.buffers.put(renderType, new BufferHolder(addedEntry));
        }

        private static RenderTypeEntry insertSorted(List<RenderTypeEntry> list, FeatherRenderable renderType, int bufferSize, int priority) {
            int insertIndex = 0;
            Iterator<RenderTypeEntry> iterator = list.iterator();
            // Counts the leading entries whose priority is less than or equal to the new one. For
            // example, with priorities 500, 1000, 1000, a new 1000 goes to index 3 and a new 700
            // goes to index 1.
            while (iterator.hasNext() && priority >= iterator.next().getPriority()) {
                insertIndex++;
            }

            RenderTypeEntry entry = new RenderTypeEntry(renderType, bufferSize, priority);
            list.add(insertIndex,entry);
            return entry;
        }
    }

    /**
     * Pairs a registered type with its priority. Because register passes it where a class_9799 is
     * expected, it is also the buffer the type draws from.
     */
    static class RenderTypeEntry extends SmartValue {
        final FeatherRenderable renderType;
        private final int priority;
        public RenderTypeEntry(FeatherRenderable renderType, int bufferSize, int priority){
            super(bufferSize);
            this.renderType = renderType;
            this.priority = priority;
        }

        public int getPriority(){
            return this.priority;
        }

        public FeatherRenderable getRenderType(){
            return this.renderType;
        }
    }

    protected static class BufferHolder {
        public final class_9799 buffer;
        public BufferHolder(class_9799 buffer) {
            this.buffer = buffer;
        }
    }
}
