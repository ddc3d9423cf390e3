/*
 * Pushes the matrix stack, moves it to the source element's screen position and scales x and y by
 * the element's scale; popTransform undoes this. The applied flag records whether the transform is
 * active, and enable and disable only set that flag without touching the stack.
 */
package net.selvotro.feather;

import net.minecraft.class_4587;

/**
 * Applies a translation and scale taken from its source element to the matrix stack.
 */
@Deprecated
public class ScaledMatrixHelper {
    private final HudElement2 source;
    private boolean applied;

    public ScaledMatrixHelper(HudElement2 source) {
        this.source = source;
    }

    public void disable() {
        this.applied = false;
    }

    public void enable() {
        this.applied = true;
    }

    public void popTransform(class_4587 matrices) {
        matrices.method_22909();
        this.applied = false;
    }

    public void pushTransform(class_4587 matrices) {
        matrices.method_22903();
        matrices.method_22904(source.getScreenX(), source.getScreenY(), 0.0D);
        float scale = (float) source.getScale();
        matrices.method_22905(scale, scale, 1.0F);
        this.applied = true;
    }

    /**
     * Returns x unchanged; adjustY does the same for y.
     */
    protected float adjustX(float x) {
        return x;
    }

    protected float adjustY(float y) {
        return y;
    }
}
