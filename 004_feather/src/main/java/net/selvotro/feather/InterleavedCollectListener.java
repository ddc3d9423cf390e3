/*
 * Callback given a stage context, command encoder and scene sink together.
 */
package net.selvotro.feather;

public interface InterleavedCollectListener {
    void onInterleavedCollect(RenderStageContext stage, CommandEncoder commandEncoder, SceneSink sceneSink);
}
