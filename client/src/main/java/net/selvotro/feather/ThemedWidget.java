/*
 * Holds a widget's transform and position, passed to the superclass, plus four padding values, a
 * theme RenderLayer and a DrawStyle. All are public final fields set once in the constructor.
 */
package net.selvotro.feather;

public class ThemedWidget extends AbstractValueEvaluator implements SceneData {

    public final float paddingLeft;
    public final float paddingTop;
    public final float paddingRight;
    public final float paddingBottom;

    public final RenderLayer theme;
    public final DrawStyle layout;

    public ThemedWidget(
            final RenderLayer theme,
            final MatrixHolder transform,
            final float x,
            final float y,
            final float z,
            final float paddingLeft,
            final float paddingTop,
            final float paddingRight,
            final float paddingBottom,
            final DrawStyle layout
    ) {
        super(transform, x, y, z);
        // recordCreation receives this before the padding, theme and layout fields are assigned,
        // so anything it reads from those fields at that moment sees 0 or null.
        SceneData.recordCreation(this);

        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;

        this.theme = theme;
        this.layout = layout;
    }

}
