/*
 * Turns a DeferredVertexGeometry into a draw. It takes space from a shared LinearBufferPool sized
 * by the geometry's vertex capacity, runs the geometry's callback to fill it, sets pipeline and
 * program data, then draws. In development mode all of this sits inside a debug group.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeferredVertexSubmitter {

    private final LinearBufferPool buffer;

    @Inject
    public DeferredVertexSubmitter() {
        this.buffer = new LinearBufferPool(1024 * 1024);
    }

    public void clear() {
        // Resets the pool that every submit call allocates from.
        this.buffer.reset();
    }

    public void submit(DeferredVertexGeometry geometry, DrawCommandEncoder commandEncoder) {
        VertexBufferWriter vertexBuilder = this.buffer.allocate(geometry.getName(), geometry.getPipeline(), geometry.getVertexCapacity());

        geometry.getVertexBuilder().build(vertexBuilder);

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            commandEncoder.pushDebugGroup("DeferredVertex: " + geometry.getName());
        }

        commandEncoder.setPipeline(geometry.getPipeline());
        commandEncoder.setProgramData(geometry.getProgramData());
        commandEncoder.drawBuffer(vertexBuilder);

        if (FeatherFlags.isDevelopmentModeEnabled()) {
            commandEncoder.popDebugGroup("DeferredVertex: " + geometry.getName());
        }
    }
}
