/*
 * Describes a rectangular GUI quad with an optional brush and an opacity. Both constructors hand
 * the geometry to GuiQuad, and the longer one checks the brush type before storing it.
 */
package net.selvotro.feather;

public class ColorRectangle extends GuiQuad {

    private static final FeatherAssert colorRectGeometry = Assertions.forName("ColorRectGeometry");

    public final net.selvotro.feather.Marker5 brush;

    public ColorRectangle(net.selvotro.feather.RenderState guiState, Transform transform, float x, float y, float z, float width, float height, net.selvotro.feather.Marker5 brush) {
        this(guiState, transform, x, y, z, width, height, brush, 1f);
    }


    public ColorRectangle(net.selvotro.feather.RenderState guiState, Transform transform, float x, float y, float z, float width, float height, net.selvotro.feather.Marker5 brush, float opacity) {
        super(guiState, transform, x, y, z, width, height, opacity);
        // A null brush passes this check. Any other brush must be a SolidColor or a CornerRadii2
        // instance.
        colorRectGeometry.that(brush == null || brush instanceof net.selvotro.feather.SolidColor || brush instanceof CornerRadii2, "Brush must be SolidColorBrush or GradientColorBrush");
        this.brush = brush;
    }

    public ColorRectangle copy() {
        // Takes a fresh transform from transform.copy(), but shares the same brush and guiState
        // references as the original.
        return new ColorRectangle(this.guiState, this.transform.copy(), this.offsetX, this.offsetY, this.offsetZ, this.width, this.height, this.brush, this.opacity);
    }

    @Override
    public long getMaterialUID() {
        // Every instance reports the same material id, zero.
        return 0;
    }
}
