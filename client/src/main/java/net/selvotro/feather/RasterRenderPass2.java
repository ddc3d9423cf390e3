package net.selvotro.feather;

/**
 * Represents a raster-based rendering pass.
 *
 * A RasterRenderPass2 gets its work from at least one producer:
 *
 * 1. A command producer (CommandCollector) for direct command collection.
 * 2. A scene producer (SceneCollectListener) for scene collection.
 * 3. An interleaved producer (InterleavedCollectListener) for element-based collection.
 *
 * The scene producer and the interleaved producer are mutually exclusive.
 */
public interface RasterRenderPass2 extends StagedElement {
}
