/*
 * Writes deferred geometry into a shared linear buffer pool and issues draw calls on a render
 * backend. appendGeometry draws one geometry; appendMergedGeometry packs a run of list entries
 * into one allocation and draws them with a single call. Allocations come from the same pool until
 * clear resets it, and in dev mode each draw is wrapped in a named debug group.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.util.List;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeferredVertexBatcher {

    /**
     * Created with a size of 1024 * 1024 in whatever unit LinearBufferPool uses.
     */
    private final LinearBufferPool buffer = new LinearBufferPool(1024 * 1024);

    @Inject
    public DeferredVertexBatcher() {
    }

    public void clear() {
        buffer.reset();
    }

    /**
     * Allocates exactly the geometry's capacity, fills it, then sets the shader and render state
     * before drawing; the debug push and pop bracket those three calls.
     */
    public void appendGeometry(DeferredGeometry geometry, RenderBackend cmdList) {
        var builder = buffer.allocate(
            geometry.getDebugName(),
            geometry.getPipeline(),
            geometry.getCapacity()
        );

        geometry.getVertexBuilder().build(builder);

        if (WishFlags.isDevMode()) {
            cmdList.pushDebugGroup("DeferredVertex: " + geometry.getDebugName());
        }

        cmdList.setShader(geometry.getPipeline());
        cmdList.bindRenderState(geometry.getProgramData());
        cmdList.drawBuffer(builder);

        if (WishFlags.isDevMode()) {
            cmdList.popDebugGroup("DeferredVertex: " + geometry.getDebugName());
        }
    }

    /**
     * Draws entries start to start + count - 1 as one buffer sized by the summed capacities, e.g.
     * 6, 6 and 12 give 24. Only the first entry's pipeline and program data are bound, so every
     * entry in the run is drawn with them. Each entry must be a DeferredGeometry or the cast
     * throws.
     */
    public void appendMergedGeometry(List<IGeometryData> list, int start, int count, RenderBackend cmdList) {
        var first = (DeferredGeometry) list.get(start);
        int totalVertexCount = 0;

        for (int i = start; i < start + count; i++) {
            totalVertexCount += ((DeferredGeometry) list.get(i)).getCapacity();
        }

        var builder = buffer.allocate(
            first.getDebugName(),
            first.getPipeline(),
            totalVertexCount
        );

        for (int i = start; i < start + count; i++) {
            ((DeferredGeometry) list.get(i)).getVertexBuilder().build(builder);
        }

        if (WishFlags.isDevMode()) {
            cmdList.pushDebugGroup("DeferredVertex merged x" + count + ": " + first.getDebugName());
        }

        cmdList.setShader(first.getPipeline());
        cmdList.bindRenderState(first.getProgramData());
        cmdList.drawBuffer(builder);

        if (WishFlags.isDevMode()) {
            cmdList.popDebugGroup("DeferredVertex merged x" + count + ": " + first.getDebugName());
        }
    }
}
