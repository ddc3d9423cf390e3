/*
 * Single-method callback that receives a ComponentHolder2, a RenderBackend and an ISceneCollector
 * together.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

public interface InterleavedCollectListener {
    void onInterleavedCollect(ComponentHolder2 context, RenderBackend backend, ISceneCollector sceneCollector);
}
