/*
 * Component that adds separate X and Y corner radii and a ColorModulator to the shared position,
 * offset and owner data held by AbstractBoundComponent.
 */
package net.selvotro.feather;

public class ExtendedRect extends AbstractBoundComponent {

    public final float cornerRadiusX;
    public final float cornerRadiusY;
    public final ColorModulator shape;

    public ExtendedRect(RenderLayer owner, MatrixHolder transform, float offsetX, float offsetY, float valueX, float valueY, float valueZ, float cornerRadiusX, float cornerRadiusY, ColorModulator shape) {
        super(owner, transform, offsetX, offsetY, valueX, valueY, valueZ);
        this.cornerRadiusX = cornerRadiusX;
        this.cornerRadiusY = cornerRadiusY;
        this.shape = shape;
    }
}
