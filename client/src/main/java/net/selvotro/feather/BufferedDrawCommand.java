/*
 * Render item that draws a filled class_287 buffer right away with a given pipeline key and shader
 * data. It carries a sort key and depth supplied by the caller, which are used for ordering.
 */
package net.selvotro.feather;

import net.minecraft.class_287;

public class BufferedDrawCommand implements RenderItem {

    protected final RenderPipeline3 key;
    protected final ShaderProgramData store;
    protected final class_287 bufferBuilder;
    protected final long sortKey;
    protected final double depth;

    public BufferedDrawCommand(RenderPipeline3 key, ShaderProgramData store, class_287 bufferBuilder, long sortKey, double depth) {
        this.key = key;
        this.store = store;
        this.bufferBuilder = bufferBuilder;
        this.sortKey = sortKey;
        this.depth = depth;
    }

    @Override
    public void render(PassContext context) {
        try {
            // The buffer's method_60794 result is taken at render time, not at construction. An
            // IllegalStateException from that step or from the draw is caught and passed to
            // Assert.fail with its message and the exception itself.
            BufferDrawer.drawImmediate(this.key, this.store, this.bufferBuilder.method_60794());
        } catch (IllegalStateException e) {
            Assert.fail("Failed to execute draw command: {}, {}", e.getMessage(), e);
        }
    }

    @Override
    public long getSortKey() {
        return this.sortKey;
    }

    @Override
    public double getDepth() {
        return this.depth;
    }

}
