/*
 * Arc geometry that also carries the brush used to texture it. Every shape parameter goes to
 * ArcGeometry, and the constructor asserts the brush is a TextureView or TintedSprite before
 * storing it in the public final brush field.
 */
package net.selvotro.feather;

public class TexturedCircle extends ArcGeometry {
    private static final FeatherAssert logger = Assertions.forName("TexturedCircleGeometry");
    public final Marker5 brush;

    public TexturedCircle(
            RenderState guiState,
            Transform transform,
            float x,
            float y,
            float z,
            float radius,
            float hollowRatio,
            float startDegrees,
            float sweepDegrees,
            Marker5 brush
    ) {
        super(guiState, transform, x, y, z, radius, hollowRatio, startDegrees, sweepDegrees);
        logger.that(
                brush instanceof TextureView || brush instanceof TintedSprite,
                "Brush must be TextureBrush or MinecraftSpriteBrush"
        );
        this.brush = brush;
    }
}
