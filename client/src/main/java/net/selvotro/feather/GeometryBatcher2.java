/*
 * Caches the vertex bytes built for a run of GUI quads and replays them when the same run is drawn
 * again. cacheRun copies the vertices written since the run began into a direct buffer and
 * attaches a CachedRun to the run's first item; tryReplay later matches that record against the
 * current pipeline and items and appends the copied bytes instead of rebuilding them. Both need a
 * VertexBufferWriter builder and cast items to GuiQuad.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_287;

import org.lwjgl.system.MemoryUtil;

final class GeometryBatcher2 {
    // Appends the cached vertices of a run if the same items are drawn again with the same pipeline.
    boolean tryReplay(List<IGeometryData> geometryData, int start, int count,
                      RenderPipeline3 currentPipeline, class_287 builder) {
        GuiQuad first = (GuiQuad) geometryData.get(start);
        Object cached = first.userData;
        if (!(cached instanceof CachedRun) || !(builder instanceof VertexBufferWriter)) {
            return false;
        }
        CachedRun run = (CachedRun) cached;

        // Pipeline and items are compared by identity, so an equal but distinct pipeline or item
        // object, or a reordered run, misses.
        if (run.pipeline != currentPipeline || run.items.length != count) {
            return false;
        }

        for (int i = 0; i < count; i++) {
            if (run.items[i] != geometryData.get(start + i)) {
                return false;
            }
        }

        ((VertexBufferWriter) builder).appendVertices(MemoryUtil.memAddress(run.bytes), run.vertexCount);
        ProfilingCounters.incrementTicks();
        return true;
    }

    // Copies the vertices written for the run and stores them on its first item for later replay.
    void cacheRun(List<IGeometryData> geometryData, int start, int count,
                  RenderPipeline3 currentPipeline, class_287 builder, int startVertexCount) {
        PrimitiveType primitiveType = currentPipeline.primitiveType;
        if (!(builder instanceof VertexBufferWriter)) {
            return;
        }

        if (primitiveType != PrimitiveType.QUADS && primitiveType != PrimitiveType.TRIANGLES) {
            return;
        }

        // A single item whose dirty flag is false skips caching for the whole run.
        for (int i = 0; i < count; i++) {
            if (!((GuiQuad) geometryData.get(start + i)).dirty) {
                return;
            }
        }

        VertexBufferWriter view = (VertexBufferWriter) builder;
        // Counts vertices written since the caller recorded startVertexCount: 64 now minus 40 at
        // the start gives 24.
        int vertexCount = view.getVertexCount() - startVertexCount;
        if (vertexCount <= 0 || !view.isComplete()) {
            return;
        }

        GuiQuad[] items = new GuiQuad[count];
        for (int i = 0; i < count; i++) {
            items[i] = (GuiQuad) geometryData.get(start + i);
        }

        // Computed as a long, e.g. 24 vertices of 32 bytes is 768; the int cast then sizes the
        // direct copy.
        long bytes = (long) vertexCount * currentPipeline.shaderProgramDesc.getFormat().getVertexSize();
        ByteBuffer copy = ByteBuffer.allocateDirect((int) bytes);
        MemoryUtil.memCopy(view.vertexAddress(startVertexCount), MemoryUtil.memAddress(copy), bytes);
        // Stored on the first item because tryReplay looks only there; it replaces whatever
        // userData held before.
        items[0].userData = new CachedRun(currentPipeline, items, vertexCount, copy);
        ProfilingCounters.incrementSamples();
    }

    static final class CachedRun {
        final RenderPipeline3 pipeline;
        final GuiQuad[] items;
        final int vertexCount;
        final ByteBuffer bytes;

        CachedRun(RenderPipeline3 pipeline, GuiQuad[] items, int vertexCount, ByteBuffer bytes) {
            this.pipeline = pipeline;
            this.items = items;
            this.vertexCount = vertexCount;
            this.bytes = bytes;
        }
    }

}
