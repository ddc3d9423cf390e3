/*
 * Routes each geometry instance to the renderer for its type: solid rectangles, textured
 * rectangles and extended rectangles. Extended rectangles are drawn by an outline renderer built
 * on top of the solid-rectangle builder, so the two share it. The checks run in a fixed order and
 * the first match wins; any other type is reported and not drawn.
 */
package net.selvotro.feather;

public class RectBatcher {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("RectBatcher");
    private final ColorRectBuilder quadBatcher;

    private final TextureRenderer spriteBatcher;

    private final OutlineRenderer meshBatcher;

    public RectBatcher(LayoutManager shaderPool) {
        this.quadBatcher = new ColorRectBuilder(shaderPool);
        this.spriteBatcher = new TextureRenderer(shaderPool);
        this.meshBatcher = new OutlineRenderer(this.quadBatcher);
    }

    public void batch(DrawCommandEncoder commandEncoder, VertexBuffer vertexBuffer, AbstractBoundComponent instance) {
        if (instance instanceof ColorRectGeometry) {
            this.quadBatcher.drawRect(commandEncoder, vertexBuffer, (ColorRectGeometry) instance);
            return;
        }
        if (instance instanceof TexturedRect) {
            this.spriteBatcher.render(commandEncoder, vertexBuffer, (TexturedRect) instance);
            return;
        }
        if (instance instanceof ExtendedRect) {
            this.meshBatcher.render(commandEncoder, vertexBuffer, (ExtendedRect) instance);
            return;
        }
        LOGGER.logFormat("Unsupported geometry: {}", instance);
    }
}
