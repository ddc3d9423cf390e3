package net.selvotro.feather;

/**
 * A rectangle of the GUI scene: drawn in the style layer at (x, y, z), width by height, filled
 * and bordered as its decoration says.
 */
public class StyledElement extends AbstractValueEvaluator implements SceneData {
    public final RenderLayer style;
    public final float width;
    public final float height;
    public final DrawStyle decoration;

    public StyledElement(RenderLayer style, MatrixHolder transform, float x, float y, float z, float width, float height, DrawStyle decoration) {
        super(transform, x, y, z);
        SceneData.recordCreation(this);
        this.style = style;
        this.width = width;
        this.height = height;
        this.decoration = decoration;
    }
}
