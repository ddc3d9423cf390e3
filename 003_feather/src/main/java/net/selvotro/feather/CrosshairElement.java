/*
 * Draws the 15 by 15 crosshair icon from the icons texture, tinted by the given color and centred
 * on screen at the module's size and scale. It then fires the crosshair render event with the same
 * bounds. The constructor sets the icon's pipeline through the module's blend setup.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public class CrosshairElement extends CrosshairRenderer {
    private static final int CROSSHAIR_SIZE = 15;

    private final GuiIcon crosshairSprite;

    public CrosshairElement(CrosshairModule module) {
        super(module);
        crosshairSprite = new GuiIcon(Identifiers.minecraft("hud/crosshair"), GuiIcon.ICONS_TEXTURE, 0, 0, CROSSHAIR_SIZE, CROSSHAIR_SIZE);
        crosshairSprite.getSprite().updatePipeline(module::configureBlend);
    }

    @Override
    public void render(HudLayerRenderer layerRenderer, LayoutKey renderLayer, int windowWidth, int windowHeight, int color) {
        var size = module.getSize();
        var fSize = (float) size;
        // The int casts truncate the screen position, so 427.5 becomes 427 before the translate.
        var ex = (int) toScreenX(windowWidth, fSize);
        var ey = (int) toScreenY(windowHeight, fSize);

        RenderMatrices.pushStack();
        RenderMatrices.translate(ex, ey, 0);
        RenderMatrices.scaleUniform(module.getScale());

        var style = Backgrounds.gradient(this.crosshairSprite, color);

        layerRenderer.submitForLayer(18, new PlacedElement(renderLayer, new Matrix4f(RenderMatrices.currentModelMatrix()), -fSize / 2f, -fSize / 2f, 0, fSize, fSize, style));
        // The event fires before popStack, so listeners run with the same translated and scaled
        // matrix as the sprite.
        CrosshairRenderListener.crosshairRenderEvent.invoker().renderCrosshair(-fSize / 2f, -fSize / 2f, fSize, fSize);

        RenderMatrices.popStack();
    }
}
