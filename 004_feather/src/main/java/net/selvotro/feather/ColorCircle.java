/*
 * Sets up a positioned layer that has a brush. The constructor passes the position, size and
 * border widths to AbstractPositionedLayer, then checks the brush type before storing it.
 */
package net.selvotro.feather;

public class ColorCircle extends AbstractPositionedLayer {
    private static final NamedPreconditions LOG = Assertions.assertThat("ColorCircleGeometry");

    public final MarkerInterface brush;

    public ColorCircle(RenderLayer layer, MatrixHolder transform, float x, float y, float w, float h, float borderTopWidth, float borderRightWidth, float borderBottomWidth, MarkerInterface brush) {
        super(layer, transform, x, y, w, h, borderTopWidth, borderRightWidth, borderBottomWidth);

        // The check runs after the super constructor, so a brush that is not a ColorModulator
        // fails only once the base layer is already built.
        LOG.checkArgument(brush instanceof ColorModulator, "Brush must be SolidColorBrush");
        this.brush = brush;
    }
}
