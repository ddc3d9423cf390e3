package net.selvotro.feather;

/**
 * The point that scale and rotation act about, as fractions of the node's size: (0, 0) is the top
 * left corner, (0.5, 0.5) the centre.
 */
public final class FlowTransformOrigin {

    public static final FlowTransformOrigin CENTER = new FlowTransformOrigin(0.5F, 0.5F);

    private final float x;
    private final float y;

    public FlowTransformOrigin(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
