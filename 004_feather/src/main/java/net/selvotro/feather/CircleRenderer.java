/*
 * Checks a circle description and hands it to the solid-colour or the image renderer according to
 * its runtime type; both sub-renderers are built in the constructor from the same LayoutManager.
 */
package net.selvotro.feather;

public class CircleRenderer {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("CircleBatcher");
    private final ColorCircleRenderer solidRenderer;
    private final ImageCircleRenderer imageRenderer;

    public CircleRenderer(LayoutManager screenUniforms) {
        this.solidRenderer = new ColorCircleRenderer(screenUniforms);
        this.imageRenderer = new ImageCircleRenderer(screenUniforms);
    }

    public void render(DrawCommandEncoder guiRender, LinearBufferPool bufferBuilders, AbstractPositionedLayer circleData) {
        // The x field is the value the log message calls the radius; zero or negative skips
        // drawing, while NaN passes because NaN <= 0 is false.
        if (circleData.x <= 0.0f) {
            LOGGER.log("Circle radius must be greater than 0");
            return;
        }
        if (circleData instanceof ColorCircle) {
            this.solidRenderer.render(guiRender, bufferBuilders, (ColorCircle)circleData);
        } else if (circleData instanceof TexturedCircle) {
            this.imageRenderer.render(guiRender, bufferBuilders, (TexturedCircle)circleData);
        } else {
            LOGGER.logFormat("Not implemented for Circle Data background: {}", circleData);
        }
    }
}
