package net.selvotro.feather;

/**
 * A rectangle filled with one brush: a solid color (ColorModulator) or a gradient (CompositeKey).
 */
public class ColorRectGeometry extends AbstractBoundComponent {
    public final MarkerInterface brush;

    public ColorRectGeometry(RenderLayer owner, MatrixHolder transform, float x, float y, float z, float width, float height, MarkerInterface brush) {
        super(owner, transform, x, y, z, width, height);
        this.brush = brush;
    }
}
