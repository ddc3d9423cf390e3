package net.selvotro.feather;

import org.joml.Matrix4f;

/**
 * Base of the elements a render batch takes: a position under a model transform. Fields are final;
 * subclasses give the sort key and whether the element is shown.
 */
public abstract class Placement2 {
    public final Matrix4f transform;
    public final float x;
    public final float y;
    public final float z;

    protected Placement2(Matrix4f transform, float x, float y, float z) {
        this.transform = transform;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public abstract long getSortKey();

    public abstract boolean isEnabled();

    /**
     * Deferred elements are kept apart by the batch; none of the base kinds is.
     */
    public boolean isDeferred() {
        return false;
    }
}
