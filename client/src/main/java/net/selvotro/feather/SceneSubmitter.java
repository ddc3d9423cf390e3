/*
 * Moves the scene and geometry data queued in a PhaseSceneQueue into a scene collector. For the
 * context's render phase, onSceneCollect submits every queued scene first and then every queued
 * geometry entry. The no-argument constructor takes the queue from GuiceServices.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

public class SceneSubmitter implements SceneCollectHook {

  private final PhaseSceneQueue sceneStorage;

  public SceneSubmitter(PhaseSceneQueue sceneStorage) {
    this.sceneStorage = sceneStorage;
  }

  public SceneSubmitter() {
    this(GuiceServices.getInstance(PhaseSceneQueue.class));
  }

  @Override
  public boolean isEnabledForPhase(RenderPhase phase) {
    return this.sceneStorage.getScenes(phase).isEmpty() && this.sceneStorage.getGeometry(phase).isEmpty();
  }

  @Override
  public void onSceneCollect(ComponentHolder2 context, ISceneCollector collector) {
    for (ISceneData sceneData : this.sceneStorage.getScenes(context.getRenderPhase())) {
      collector.submit(sceneData);
    }

    for (IGeometryData geometryData : this.sceneStorage.getGeometry(context.getRenderPhase())) {
      collector.submitGeometry(geometryData);
    }
  }
}
