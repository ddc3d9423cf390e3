/*
 * Render-graph pass that sets up the GUI pass for the current phase. build opens a pass builder
 * named after the phase. In the depth-relevant phases it attaches a loaded DEPTH32 "Gui Depth"
 * texture sized to the main render target. It then lets the FeatureManager run its pass and
 * installs guiPass as the cursor. key and matchesKey describe the pass by target width, target
 * height and the textures the features report for the phase.
 */
package net.selvotro.feather;

import net.minecraft.class_276;

public class GuiDepthPass extends RenderPass2<Void> {
   private final SceneCollectHook guiPass = new SceneSubmitter();
   private final FeatureManager features;

   public GuiDepthPass(FeatureManager features) {
      this.features = features;
   }

   @Override
   public void build(RenderGraphBuilder renderGraphBuilder, Void input) {
      // The builder is closed when the try block ends, so every layer change and the setCursor
      // call must happen inside it.
      try (RenderPassBuilder builder = renderGraphBuilder.findResource("Gui Pass " + renderGraphBuilder.getPhase())) {
         boolean depthImportant = isDepthImportant(renderGraphBuilder);
         class_276 target = MinecraftHelper.getMainRenderTarget();
         if (depthImportant) {
            TextureDesc desc = TextureDesc.renderTarget(target.field_1482, target.field_1481, TextureFormat2.DEPTH32).build();
            TextureHandle depthHandle = renderGraphBuilder.load("Gui Depth", desc);
            // The depth layer is attached before runPass, so it is already on the builder when the
            // features add their work.
            builder.updateLayer(depthHandle, DepthLoadOp.load());
         }

         this.features.runPass(renderGraphBuilder.getPhase(), builder);
         builder.setCursor(this.guiPass);
      }
   }

   @Override
   public Object key(RenderPhase renderPhase, Void input) {
      TextureHandle[] textures = this.features.collectTextures(renderPhase);
      // A null texture array from the features makes the key itself null.
      if (textures == null) {
         return null;
      }
      class_276 target = MinecraftHelper.getMainRenderTarget();
      return new TargetKey(target.field_1482, target.field_1481, textures);
   }

   @Override
   public boolean matchesKey(RenderPhase renderPhase, Void input, Object o) {
      // o is expected to be a TargetKey made by key; any other type throws ClassCastException.
      TargetKey reuseKey = (TargetKey)o;
      class_276 target = MinecraftHelper.getMainRenderTarget();
      // Matches only while the render target keeps the stored width and height and the features
      // still accept the stored textures.
      return target.field_1482 == reuseKey.width && target.field_1481 == reuseKey.height && this.features.verifyTextures(renderPhase, reuseKey.textures);
   }

   /** Depth is only needed for the GUI phases that draw before blur or at the start. */
   private static boolean isDepthImportant(RenderGraphBuilder renderGraphBuilder) {
      RenderPhase renderPhase = renderGraphBuilder.getPhase();
      return renderPhase == RenderPhase.GUI_START || renderPhase == RenderPhase.GUI_BEFORE_PRE_BLUR || renderPhase == RenderPhase.GUI_BEFORE_POST_BLUR;
   }

   static final class TargetKey {
      final int width;
      final int height;
      final TextureHandle[] textures;

      TargetKey(int width, int height, TextureHandle[] textures) {
         this.width = width;
         this.height = height;
         this.textures = textures;
      }
   }
}
