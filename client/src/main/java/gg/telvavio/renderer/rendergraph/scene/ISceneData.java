package gg.telvavio.renderer.rendergraph.scene;

/**
 * A record of something to draw, submitted to an {@link ISceneCollector} and turned into
 * geometry by the batcher that handles its type.
 */
public interface ISceneData {
}
