/*
 * Draws the panorama as a cubemap quad once the panorama controller reports its resources ready.
 * Until then, the call goes to the class_751 held by the client's game renderer. The quad is not
 * drawn right away: the controller builds its geometry, and that geometry is queued on the
 * deferred render queue for the GUI_END phase.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.GameRendererAccessor;
import net.selvotro.vendor.javax.inject.Provider;
import net.minecraft.class_310;
import net.minecraft.class_751;

public class AvifPanoramaRenderer extends class_751 {

  private final Provider<DeferredRenderQueue> renderQueue =
      Injector2.provider(DeferredRenderQueue.class);

  private final Provider<PanoramaController> panorama =
      Injector2.provider(PanoramaController.class);

  public AvifPanoramaRenderer() {
    super(IdentifierFactory.panoramaId());
  }

  @Override
  public void method_3156(class_310 client, float alpha, float blur) {
    // Readiness is checked on each call, before any geometry is built.
    if (!panorama.get().isReady()) {
      vanillaPanorama().method_3156(client, alpha, blur);
      return;
    }

    // The fade is fixed at 1, so the quad's u_Alpha uniform is 1 on this path.
    renderFeatherPanorama(client, alpha, blur, 1);
  }

  private static class_751 vanillaPanorama() {
    return ((GameRendererAccessor) class_310.method_1551().field_1773)
        .getCubeMap();
  }

  private void renderFeatherPanorama(
      class_310 client,
      float alpha,
      float blur,
      float fade
  ) {
    float width = client.method_22683().method_4489();
    float height = client.method_22683().method_4506();

    // Alpha and blur are converted to radians and reach buildQuad as pitch and yaw. For example,
    // an alpha of 90 becomes about 1.571.
    QuadGeometry geometry = panorama.get()
        .buildQuad(width, height, (float) Math.toRadians(alpha),
            (float) Math.toRadians(blur), fade);

    renderQueue.get()
        .addGeometry(RenderPhase.GUI_END, geometry);
  }
}
