/*
 * A singleton that holds the panorama cubemap resources and one render pipeline, and turns a
 * viewport size, two angles and a fade into quad geometry. The pipeline is created once, when the
 * controller is constructed. The resources are reached through a Lazy wrapper, both by isReady and
 * by each quad's uniform callback, which binds the cubemap and sets the sampler and the view
 * uniforms.
 */
package net.selvotro.feather;

import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PanoramaController {

  private final Lazy<AvifPanoramaResources> resources =
      Lazy.of(AvifPanoramaResources::new);

  private final RenderPipeline3 pipeline = createPipeline();

  public boolean isReady() {
    return this.resources.get()
        .isLoaded();
  }

  public QuadGeometry buildQuad(
      float width,
      float height,
      float pitch,
      float yaw,
      float fade
  ) {
    return QuadGeometry.builder()
        .setName("AvifPanoramaQuad")
        .setDepth(0.1F)
        .setPipeline(this.pipeline)
        .setUniforms((commandSink, renderRuntime) -> {
          commandSink.bindTexture("u_Cubemap", this.resources.get()
              .getCubemapId());
          commandSink.setSampler("u_Cubemap", SamplerDescriptor.builder()
              .setFilter(9987, 9729)
              .setWrap(33071, 33071, 33071)
              .build());
          // The field of view is a constant 85 degrees, about 1.484 radians.
          commandSink.setUniform("u_FOV", (float) Math.toRadians(85));
          commandSink.setUniform("u_Aspect", width / height);
          commandSink.setUniform("u_Pitch", pitch);
          commandSink.setUniform("u_Yaw", yaw);
          commandSink.setUniform("u_Alpha", fade);
        })
        .build();
  }

  private RenderPipeline3 createPipeline() {
    ShaderKey shader = FullscreenShaderBuilder.cubemapPanorama();
    // Depth testing is off and the last color-mask channel is false, so only the first three
    // channels are written.
    return new RenderPipeline3.Builder()
        .setShader(shader)
        .setElementSlots(VertexLayout.ElementSlots.SLOT_3)
        .setDepthTest(false, CompareOp.LESS_OR_EQUAL)
        .setColorWriteMask(true, true, true, false)
        .disableBlend()
        .disableCull()
        .build();
  }
}
