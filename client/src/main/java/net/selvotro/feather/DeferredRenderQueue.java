/*
 * Collects SceneData and Geometry submitted during a frame into two PhasedList queues keyed by
 * RenderPhase, each built over FRAME_START to FRAME_END. Producers write through the add methods
 * or a SceneSink from forFrame, readers fetch per-phase lists, and clear or discardFrame empty
 * them.
 */
package net.selvotro.feather;

import java.util.List;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeferredRenderQueue {

    private final PhasedList<SceneData> instanceQueue = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);
    private final PhasedList<Geometry> geometryQueue = new PhasedList<>(RenderPhase.FRAME_START, RenderPhase.FRAME_END);

    public void clear() {
        instanceQueue.clear();
        geometryQueue.clear();
    }

    /**
     * Drops only the given phase from both queues and leaves the other phases in place.
     */
    public void discardFrame(RenderPhase checkpointPhase) {
        instanceQueue.clearPhase(checkpointPhase);
        geometryQueue.clearPhase(checkpointPhase);
    }

    public void addInstance(RenderPhase phase, SceneData instanceData) {
        instanceQueue.add(phase, instanceData);
    }

    public void addGeometry(RenderPhase phase, Geometry geometry) {
        geometryQueue.add(phase, geometry);
    }

    public List<SceneData> getInstances(RenderPhase phase) {
        return instanceQueue.getList(phase);
    }

    public List<Geometry> getGeometries(RenderPhase phase) {
        return geometryQueue.getList(phase);
    }

    public SceneSink forFrame(RenderPhase phase) {
        // The sink captures phase, so every submission through it lands in that phase of the
        // matching queue.
        return new SceneSink() {
            @Override
            public void submitSceneData(SceneData data) {
                addInstance(phase, data);
            }

            @Override
            public void submitGeometry(Geometry geometry) {
                addGeometry(phase, geometry);
            }
        };
    }
}
