/*
 * Adds a render-graph pass that draws a given texture over a fullscreen quad with a given alpha
 * value. It uses one pipeline and one program template, both built at construction and reused for
 * every frame's pass.
 */
package net.selvotro.feather;

public class MenuBlurPass extends RenderPass2<MenuBlurPass.BlurPassData> {
 private final PostProcessPasses postEffect;
 private final ShaderProgramData pipelineProgram;
 private final RenderPipeline3 renderPipeline;

 public MenuBlurPass(LayoutManager layoutManager, PostProcessPasses postEffect) {
  this.postEffect = postEffect;

  renderPipeline = new RenderPipeline3.Builder()
    .setShader(ShaderRegistry.getClearShader())
    .setBlendFactors(BlendFactor.SRC_ALPHA, BlendFactor.ONE_MINUS_SRC_ALPHA, BlendFactor.ZERO, BlendFactor.ONE)
    .setColorWriteMask(true, true, true, false)
    .resetDepthState()
    .build();

  pipelineProgram = ShaderProgramData.create(layoutManager, renderPipeline);
 }

 public void close() {

 }

 @Override
 public void build(RenderGraphBuilder renderGraphBuilder, BlurPassData data) {
  try (RenderPassBuilder passBuilder = renderGraphBuilder.findResource("Menu Background Blur Blit")) {
   passBuilder.onScreenChanged(data.blurTexture);

   // Per-frame values are set on the result of copy() rather than on pipelineProgram itself, so
   // the template is left unchanged and each build starts from the same base.
   ShaderProgramData programData = pipelineProgram.copy();
   programData.setTextureHandle("Sampler0", data.blurTexture);
   programData.setVec4("ColorModulator", 1.0f, 1.0f, 1.0f, data.fadeAlpha);

   // The lambda runs later and captures this frame's programData; push and pop use the same group
   // name so the debug markers stay paired.
   passBuilder.onScreenEvent(cmdList -> {
    cmdList.pushDebugGroup("Menu Background Blur Blit");
    cmdList.setShader(renderPipeline);
    cmdList.bindRenderState(programData);
    postEffect.drawFullscreenQuad(cmdList, renderPipeline);
    cmdList.popDebugGroup("Menu Background Blur Blit");
   });
  }
 }

 public static class BlurPassData {
  public final TextureHandle blurTexture;
  public final float fadeAlpha;

  public BlurPassData(TextureHandle blurTexture, float fadeAlpha) {
   this.blurTexture = blurTexture;
   this.fadeAlpha = fadeAlpha;
  }
 }
}
