/*
 * Adds one pass named "World Pass" per render call and gives it this instance's collector as scene
 * producer, setting no attachments.
 */
package net.selvotro.feather;

public class WorldRenderPass extends RenderPass<Void> {
    private final SceneCollectListener collector = new RenderableCollector();

    @Override
    public void render(RenderGraphView renderGraphView, Void state) {
        try (RasterRenderPassBuilder pass = renderGraphView.addPass("World Pass")) {
            pass.setSceneProducer(collector);
        }
    }
}
