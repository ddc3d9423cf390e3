/*
 * Adds a render pass that registers a SceneSubmitter as the cursor of the "World Pass" builder;
 * its key is true for every phase and input.
 */
package net.selvotro.feather;

public class WorldPassTask extends RenderPass2<Void> {

  private final SceneCollectHook passCallback = new SceneSubmitter();

  @Override
  public Object key(RenderPhase callbackInfoReturnable, Void emoteAsset) {
    return true;
  }

  @Override
  public void build(RenderGraphBuilder renderGraphBuilder, Void emoteAsset) {
    try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("World Pass")) {
      passBuilder.setCursor(passCallback);
    }
  }
}
