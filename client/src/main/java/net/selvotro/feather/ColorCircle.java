/*
 * An arc geometry that also carries a brush, which the constructor asserts is a SolidColor; all
 * geometry arguments go unchanged to ArcGeometry.
 */
package net.selvotro.feather;

public class ColorCircle extends ArcGeometry {
    private static final FeatherAssert assertion = Assertions.forName("ColorCircleGeometry");

    public final Marker5 brush;

    public ColorCircle(RenderState state, Transform transform, float x, float y, float sort, float radius, float thickness, float startAngle, float sweep, Marker5 brush) {
        super(state, transform, x, y, sort, radius, thickness, startAngle, sweep);
        assertion.that(brush instanceof SolidColor, "Brush must be SolidColorBrush");

        this.brush = brush;
    }
}
