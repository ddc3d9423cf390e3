/*
 * Callback handed a render stage context and a sink for submitting scene content.
 */
package net.selvotro.feather;

public interface SceneCollectListener {
    void onSceneCollect(RenderStageContext stage, SceneSink sceneSink);
}
