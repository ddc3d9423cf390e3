/*
 * Sends each GUI quad to one of three renderers, chosen by the quad's runtime type: colour
 * rectangles, textured rectangles or rounded rectangles. The outline renderer is built on top of
 * the colour renderer, so both of them use the same instance. Any other quad type is reported
 * through the assertion logger and is not drawn.
 */
package net.selvotro.feather;

public class GeometryBatcher3 {
    private static final FeatherAssert LOGGER = Assertions.forName("RectBatcher");

    private final ColorRectRenderer quadBatcher;
    private final TexturedRectRenderer meshBatcher;
    private final OutlineRectRenderer customBatcher;


    public GeometryBatcher3(LayoutManager mgr) {
        this.quadBatcher = new ColorRectRenderer(mgr);
        this.meshBatcher = new TexturedRectRenderer(mgr);
        // Needs quadBatcher to be assigned first, because the outline renderer wraps that existing
        // instance.
        this.customBatcher = new OutlineRectRenderer(this.quadBatcher);
    }

    public ColorRectRenderer getQuadBatcher() {
        return this.quadBatcher;
    }

    public TexturedRectRenderer getMeshBatcher() {
        return this.meshBatcher;
    }

    public OutlineRectRenderer getCustomBatcher() {
        return this.customBatcher;
    }

    public void submit(RenderBackend cmdList, LinearBufferPool stream, GuiQuad data) {
        if (data instanceof ColorRectangle d) {
            this.quadBatcher.draw(cmdList, stream, d);
        } else if (data instanceof TexturedRectElement d) {
            this.meshBatcher.draw(cmdList, stream, d);
        } else if (data instanceof RoundedRect d) {
            this.customBatcher.draw(cmdList, stream, d);
        } else {
            // Reached for null too, because instanceof is false for null.
            LOGGER.fail("Unsupported geometry: {}", data);
        }
    }
}
