/*
 * Draws the module's texture as the crosshair, centred on screen at the module's size and scale,
 * and then fires the crosshair render event. Nothing is drawn when the texture is missing or not
 * open. The constructor creates a GUI pipeline and configures it with the module's blend setup.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class TargetedCrosshairElement extends CrosshairRenderer {
    private final Pipeline indicatorSprite;

    public TargetedCrosshairElement(CrosshairModule module) {
        super(module);
        this.indicatorSprite = Pipeline.createGui();
        indicatorSprite.updatePipeline(module::configureBlend);
    }

    @Override
    public void render(HudLayerRenderer layerRenderer, RenderLayer renderLayer, int windowWidth, int windowHeight, int color) {
        FeatherTexture texture = this.module.getTexture();

        // Returning before pushStack means a skipped frame leaves the matrix stack untouched, so
        // no push is left without its matching pop.
        if (texture == null || !texture.isOpen())
            return;

        var size = (float) this.module.getSize();
        float ex = toScreenX(windowWidth, size);
        float ey = toScreenY(windowHeight, size);

        RenderMatrices.pushStack();
        RenderMatrices.translate(ex, ey, 0);
        RenderMatrices.scaleUniform(this.module.getScale());

        // The background uses the texture's location, so the sprite is resolved from the texture
        // each frame.
        ShapeStyle style = ShapeStyle.ShapeStyleBuilder.defaults().setBackground(TintedTextureRegion.of(texture.getLocation())).build();
        layerRenderer.submitForLayer(18, new PlacedElement(renderLayer, new Matrix4f(RenderMatrices.currentModelMatrix()), -size / 2f, -size / 2, 0, size, size, style));
        CrosshairRenderListener.crosshairRenderEvent.getValue().renderCrosshair(-size / 2, -size / 2, size, size);
        RenderMatrices.popStack();
    }
}
