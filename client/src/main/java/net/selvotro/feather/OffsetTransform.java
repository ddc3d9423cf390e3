/*
 * Abstract context listener that stores a transform together with a fixed x, y, z offset and
 * computes the transformed z value of that offset through the transform.
 */
package net.selvotro.feather;

public abstract class OffsetTransform implements RdgContextListener {

    public final Transform transform;
    public final float offsetX;
    public final float offsetY;
    public final float offsetZ;

    public OffsetTransform(Transform transform, float x, float y, float z) {
        this.transform = transform;
        this.offsetX = x;
        this.offsetY = y;
        this.offsetZ = z;
    }

    /**
     * Recomputes the value on each call from the stored offset.
     */
    public float computeTransformed() {
        return transform.transformZ(offsetX, offsetY, offsetZ);
    }
}
