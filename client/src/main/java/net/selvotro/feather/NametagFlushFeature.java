/*
 * A render pass that, when commands are collected, draws whatever is pending in two priority
 * buffer sources, transparent first and then normal. Each draw gets a callback that does nothing.
 * The per-pass data object carries the two sources, and the listener reads them at collection
 * time, not when build runs.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class NametagFlushFeature extends RenderPass2<NametagFlushFeature.PassBuffers> {

    /**
     * A shared callback that ignores the buffer source, so drawWithCallback does no extra work
     * after drawing.
     */
    static final Consumer<BufferSource> NO_OP_CONSUMER = source -> {
    };

    @Override
    public Object key(RenderPhase phase, PassBuffers data) {
        // Returns a constant key, so every phase and data object maps to the same key.
        return Boolean.TRUE;
    }

    @Override
    public void build(RenderGraphBuilder renderGraphBuilder, PassBuffers data) {
        // Try-with-resources closes the pass builder once the listener is attached.
        try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("Nametag Flush")) {
            passBuilder.onScreenEvent(new CommandCollectListener() {
                @Override
                public void onCommandCollect(RenderBackend cmdList) {
                    // A source is drawn only while it has pending content, so empty sources issue
                    // no draw.
                    if (data.transparentPassBufferSource.hasPending()) {
                        cmdList.drawWithCallback(data.transparentPassBufferSource, NO_OP_CONSUMER);
                    }

                    if (data.normalPassBufferSource.hasPending()) {
                        cmdList.drawWithCallback(data.normalPassBufferSource, NO_OP_CONSUMER);
                    }
                }

                @Override
                public boolean isCommandCollectEnabled() {
                    // Reports enabled only when neither source has pending content.
                    return !data.transparentPassBufferSource.hasPending() && !data.normalPassBufferSource.hasPending();
                }
            });
        }
    }

    public static class PassBuffers {
        public final PriorityBufferSource normalPassBufferSource;
        public final PriorityBufferSource transparentPassBufferSource;

        public PassBuffers(PriorityBufferSource normalPassBufferSource, PriorityBufferSource transparentPassBufferSource) {
            this.normalPassBufferSource = normalPassBufferSource;
            this.transparentPassBufferSource = transparentPassBufferSource;
        }
    }
}
