/*
 * Stores an axis-aligned box as six float bounds and answers geometry queries about it: overlap
 * and containment tests, size and centre, and a bounding-sphere radius. It can also move a point
 * onto that sphere or clamp a point into the box. The constructor taking Vector3f2 corners reads
 * the third coordinate through value(). No method changes the bounds after construction.
 */
package net.selvotro.feather;

public class BoundingBox2 {
    protected float minX;
    protected float minY;
    protected float minZ;
    protected float maxX;
    protected float maxY;
    protected float maxZ;

    /**
     * The min corner fills the three min fields and the max corner fills the three max fields;
     * nothing swaps them, so the caller must pass the lower corner first.
     */
    public BoundingBox2(Vector3f2 min, Vector3f2 max) {
        this.minX = min.getX();
        this.minY = min.getY();
        this.minZ = min.value();
        this.maxX = max.getX();
        this.maxY = max.getY();
        this.maxZ = max.value();
    }

    public BoundingBox2(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        this.minX = minX;
        this.minY = minY;
        this.minZ = minZ;
        this.maxX = maxX;
        this.maxY = maxY;
        this.maxZ = maxZ;
    }

    /**
     * The comparisons are inclusive, so boxes that only share a face count as intersecting; for
     * example, x ranges [0,1] and [1,2] pass on that axis.
     */
    public boolean intersects(BoundingBox2 other) {
        return this.minX <= other.maxX && this.maxX >= other.minX && this.minY <= other.maxY && this.maxY >= other.minY && this.minZ <= other.maxZ && this.maxZ >= other.minZ;
    }

    /**
     * The bounds are inclusive, so a point lying exactly on a face is contained.
     */
    public boolean contains(Vector3f2 point) {
        return this.minX <= point.getX() && point.getX() <= this.maxX && this.minY <= point.getY() && point.getY() <= this.maxY && this.minZ <= point.value() && point.value() <= this.maxZ;
    }

    public boolean containsBox(BoundingBox2 other) {
        return this.minX <= other.minX && this.maxX >= other.maxX && this.minY <= other.minY && this.maxY >= other.maxY && this.minZ <= other.minZ && this.maxZ >= other.maxZ;
    }

    public boolean contains(float x, float y, float z) {
        return this.minX <= x && x <= this.maxX && this.minY <= y && y <= this.maxY && this.minZ <= z && z <= this.maxZ;
    }

    /**
     * A box with zero thickness on any axis counts as empty, even though the inclusive contains
     * checks still accept points on its plane.
     */
    public boolean isEmpty() {
        return this.minX >= this.maxX || this.minY >= this.maxY || this.minZ >= this.maxZ;
    }

    public Vector3f2 getSize() {
        return new Vector3f2(this.maxX - this.minX, this.maxY - this.minY, this.maxZ - this.minZ);
    }

    public float getXSize() {
        return this.maxX - this.minX;
    }

    public float getYSize() {
        return this.maxY - this.minY;
    }

    public float getZSize() {
        return this.maxZ - this.minZ;
    }

    /**
     * Each axis takes the smaller of the two mins and the larger of the two maxes, giving the
     * smallest box around both.
     */
    public BoundingBox union(BoundingBox2 other) {
        return new BoundingBox(
                Math.min(this.minX, other.minX), Math.min(this.minY, other.minY), Math.min(this.minZ, other.minZ),
                Math.max(this.maxX, other.maxX), Math.max(this.maxY, other.maxY), Math.max(this.maxZ, other.maxZ)
        );
    }

    public Vector3f2 getCenter() {
        return new Vector3f2(
                (this.minX + this.maxX) / 2.0F, (this.minY + this.maxY) / 2.0F, (this.minZ + this.maxZ) / 2.0F
        );
    }

    public float getCenterX() {
        return (this.minX + this.maxX) / 2.0F;
    }

    public float getCenterY() {
        return (this.minY + this.maxY) / 2.0F;
    }

    public float getCenterZ() {
        return (this.minZ + this.maxZ) / 2.0F;
    }

    /**
     * This is half the box's diagonal. For a 2×2×1 box it is sqrt(4+4+1)/2 = 1.5.
     */
    public float radius() {
        float x = this.maxX - this.minX;
        float y = this.maxY - this.minY;
        float z = this.maxZ - this.minZ;
        return (float) Math.sqrt(x * x + y * y + z * z) / 2.0F;
    }

    /**
     * Pushes or pulls the point along the ray from the box centre until it lies at radius() from
     * the centre. For a 0..2 cube the centre is (1,1,1) and the radius is about 1.732, so (3,1,1)
     * maps to about (2.732,1,1).
     */
    public Vector3f2 projectOntoSphere(float x, float y, float z) {
        float centerX = this.getCenterX();
        float centerY = this.getCenterY();
        float centerZ = this.getCenterZ();
        float radius = this.radius();
        // direction from the centre to the point
        x -= centerX;
        y -= centerY;
        z -= centerZ;

        float length = (float) Math.sqrt(x * x + y * y + z * z);
        // A point exactly at the centre has no direction, and dividing by zero would give NaN, so
        // the centre itself is returned.
        if (length == 0.0F) {
            return new Vector3f2(centerX, centerY, centerZ);
        } else {
            return new Vector3f2(
                    centerX + x / length * radius,
                    centerY + y / length * radius,
                    centerZ + z / length * radius
            );
        }
    }

    public Vector3f2 projectPointOnSphere(Vector3f2 point) {
        return this.projectOntoSphere(point.getX(), point.getY(), point.value());
    }

    /**
     * Each coordinate is clamped into its [min,max] range on its own. In a 0..2 box, (-1,1,5)
     * becomes (0,1,2).
     */
    public Vector3f2 clampPoint(float x, float y, float z) {
        return new Vector3f2(
                Math.max(this.minX, Math.min(x, this.maxX)),
                Math.max(this.minY, Math.min(y, this.maxY)),
                Math.max(this.minZ, Math.min(z, this.maxZ))
        );
    }

    public Vector3f2 clampToBox(Vector3f2 point) {
        return this.clampPoint(point.getX(), point.getY(), point.value());
    }

    public float getMinX() {
        return minX;
    }

    public float getMinY() {
        return minY;
    }

    public float getMinZ() {
        return minZ;
    }

    public float getMaxX() {
        return maxX;
    }

    public float getMaxY() {
        return maxY;
    }

    public float getMaxZ() {
        return maxZ;
    }
}
