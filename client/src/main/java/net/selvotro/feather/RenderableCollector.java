/*
 * Forwards the scene data and geometries that a DeferredRenderQueue holds for the current phase
 * into the sink each time a scene is collected.
 */
package net.selvotro.feather;

public class RenderableCollector implements SceneCollectListener {

    private final DeferredRenderQueue provider;

    public RenderableCollector(DeferredRenderQueue provider) {
        this.provider = provider;
    }


    /**
     * Resolves the queue from GuiceServices once, when the collector is constructed.
     */
    public RenderableCollector() {
        this(GuiceServices.getInstance(DeferredRenderQueue.class));
    }

    @Override
    public void onSceneCollect(RenderStageContext ctx, SceneSink sink) {
        // All scene data for the phase is submitted before any geometry, each in the order the
        // queue returns it.
        for (SceneData sceneData : provider.getInstances(ctx.getPhase())) {
            sink.submitSceneData(sceneData);
        }

        for (Geometry geometry : provider.getGeometries(ctx.getPhase())) {
            sink.submitGeometry(geometry);
        }
    }
}
