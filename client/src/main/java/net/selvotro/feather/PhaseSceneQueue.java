/*
 * Collects scene data and geometry submitted during a frame into two PhasedList queues that span
 * FRAME_START to FRAME_END and are keyed by render phase. Callers add to a phase directly or
 * through a collector bound to one phase. They can read each phase's lists back and clear either
 * one phase or everything.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.IGeometryData;
import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;
import gg.telvavio.renderer.rendergraph.scene.ISceneData;

import java.util.List;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PhaseSceneQueue {
  private final PhasedList<ISceneData> sceneQueue =
      new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);
  private final PhasedList<IGeometryData> geometryQueue =
      new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);

  public void clear() {
    sceneQueue.clear();
    geometryQueue.clear();
  }

  public void clearPhase(RenderPhase phase) {
    sceneQueue.clearPhase(phase);
    geometryQueue.clearPhase(phase);
  }

  public void submitScene(RenderPhase phase, ISceneData data) {
    sceneQueue.add(phase, data);
  }

  public void submitGeometry(RenderPhase phase, IGeometryData data) {
    geometryQueue.add(phase, data);
  }

  public List<ISceneData> getScenes(RenderPhase phase) {
    return sceneQueue.getList(phase);
  }

  public List<IGeometryData> getGeometry(RenderPhase phase) {
    return geometryQueue.getList(phase);
  }

  public ISceneCollector createCollector(final RenderPhase phase) {
    return new ISceneCollector() {
      @Override
      public void submit(ISceneData data) {
        submitScene(phase, data);
      }

      @Override
      public void submitGeometry(IGeometryData data) {
        // The qualifier is required because the anonymous class declares its own submitGeometry,
        // which hides the outer two-argument method from an unqualified call.
        PhaseSceneQueue.this.submitGeometry(phase, data);
      }
    };
  }
}
