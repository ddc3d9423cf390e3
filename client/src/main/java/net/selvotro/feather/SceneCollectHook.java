package net.selvotro.feather;

import gg.telvavio.renderer.rendergraph.scene.ISceneCollector;

/**
 * Hook that submits rendering work during scene collection.
 */
public interface SceneCollectHook {
    /**
     * Called during scene collection.
     *
     * @param ctx       render context
     * @param collector scene collector to submit rendering work into
     */
    void onSceneCollect(ComponentHolder2 ctx, ISceneCollector collector);

    /**
     * Indicates whether this hook takes part in a given render phase; none by default.
     *
     * @param phase the current {@link RenderPhase}
     * @return {@code true} if this hook takes part in that phase
     */
    default boolean isEnabledForPhase(RenderPhase phase) {
        // A hook that does not override this is excluded from every phase.
        return false;
    }
}
