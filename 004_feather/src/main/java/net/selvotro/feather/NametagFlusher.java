/*
 * Adds one raster pass named "Nametag Flush" to the render graph, which takes the primary buffer
 * first and then the secondary buffer; FlushBuffers carries that pair.
 */
package net.selvotro.feather;

public class NametagFlusher extends RenderPass<NametagFlusher.FlushBuffers> {
    @Override
    public void render(RenderGraphView graph, FlushBuffers buffers) {
        try (RasterRenderPassBuilder pass = graph.addPass("Nametag Flush")) {
            pass.apply(builder -> {
                builder.addBuffer(buffers.primaryBuffer, buff -> {
                });

                builder.addBuffer(buffers.secondaryBuffer, buff -> {
                });
            });
        }
    }

    public static class FlushBuffers {

        public final VertexBuffer secondaryBuffer;
        public final VertexBuffer primaryBuffer;

        /**
         * Takes the secondary buffer first and the primary second, the reverse of the order render
         * adds them.
         */
        public FlushBuffers(VertexBuffer secondaryBuffer, VertexBuffer primaryBuffer) {
            this.secondaryBuffer = secondaryBuffer;
            this.primaryBuffer = primaryBuffer;
        }
    }
}
