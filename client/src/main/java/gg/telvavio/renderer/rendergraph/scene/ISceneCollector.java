package gg.telvavio.renderer.rendergraph.scene;

/**
 * Receives the scene data and geometry that render code submits for one frame or capture.
 */
public interface ISceneCollector {

    void submit(ISceneData data);

    void submitGeometry(IGeometryData data);
}
