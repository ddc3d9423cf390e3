/*
 * Sends a circle to the solid-colour renderer or the textured renderer according to the runtime
 * type of its geometry; both renderers share the layout manager passed in.
 */
package net.selvotro.feather;

public class CircleBatcher {

    private static final FeatherAssert circleChecker = Assertions.forName("CircleBatcher");

    private final ColorCircleRenderer solidBatcher;
    private final ImageCircleRenderer textureBatcher;

    public CircleBatcher(LayoutManager layoutManager) {
        this.solidBatcher = new ColorCircleRenderer(layoutManager);
        this.textureBatcher = new ImageCircleRenderer(layoutManager);
    }

    public void draw(RenderBackend cmdList, LinearBufferPool bufferPool, ArcGeometry geometry) {
        // A zero or negative radius is reported through the assertion channel and nothing is
        // drawn, the same as for any other geometry type.
        if (geometry.radius <= 0) {
            circleChecker.fail("Circle radius must be greater than 0");
            return;
        }

        if (geometry instanceof ColorCircle) {
            this.solidBatcher.render(cmdList, bufferPool, (ColorCircle) geometry);
        } else if (geometry instanceof TexturedCircle) {
            textureBatcher.draw(cmdList, bufferPool, (TexturedCircle) geometry);
        } else {
            circleChecker.fail("Not implemented for Circle Data background: {}", geometry);
        }
    }

}
