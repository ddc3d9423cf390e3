package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.Object2IntArrayMap;

import java.util.function.Consumer;

import net.minecraft.class_287;

import org.jetbrains.annotations.Nullable;

/**
 * A buffer source that registers every {@link ConsolidatableRenderType} it is asked for
 * as a separate buffer, using optional per-type orders as priorities.
 */
public class RenderBuffers extends CubeRenderer {

    /**
     * Null until the first setTypeOrder call, so sources that never set orders allocate no map.
     */
    @Nullable
    private Object2IntArrayMap<ConsolidatableRenderType> typeOrders;

    public static RenderBuffers create(Consumer<CubeRenderer> builderConsumer) {
        RenderBuffers buffer = new RenderBuffers();
        builderConsumer.accept(buffer);
        return buffer;
    }

    /**
     * Set the order of a {@link ConsolidatableRenderType} for this buffer.
     */
    public void setTypeOrder(ConsolidatableRenderType type, int order) {
        // Ignore if this type has already been registered
        if (this.config.buffers.containsKey(type)) {
            return;
        }

        // An order only counts if it is set before the type is first registered. beginBuffer
        // registers a type on its first getBuffer.
        if (this.typeOrders == null) {
            this.typeOrders = new Object2IntArrayMap<>();
        }
        this.typeOrders.put(type, order);
    }

    @Override
    public void register(ConsolidatableRenderType type, int initialBufferSize) {
        // Types without an order get 1000, the same as CubeRenderer.defaultPriority.
        int priority = this.typeOrders != null && this.typeOrders.containsKey(type)
                ? this.typeOrders.getInt(type) : 1000;
        this.register(type, initialBufferSize, priority);
    }

    @Override
    protected class_287 beginBuffer(ConsolidatableRenderType type) {
        // Check registered buffers
        BufferWrapper wrapper = this.config.buffers.get(type);
        // Every type gets its own buffer here, so opening one type never ends another, unlike the
        // shared default buffer in the base class.
        if (wrapper == null) {
            // Not registered yet: register it with the default size
            this.register(type, DEFAULT_BUFFER_SIZE);
            wrapper = this.config.buffers.get(type);
        }

        this.currentType = type;
        return this.createBufferBuilder(type, wrapper.buffer);
    }

    @Override
    public void endBatch() {
        // finishLastType is not needed, because every type has been registered and so flushAll
        // reaches it.
        this.flushAll();
    }

}
