/*
 * A 3D bounding box, built on BoundingBox2, that widens in place. `createEmpty` and `reset` set
 * every minimum to +∞ and every maximum to −∞, so the first point or box included sets all six
 * bounds. `toBox` copies the current bounds into a new BoundingBox2.
 */
package net.selvotro.feather;

public class MutableBox extends BoundingBox2 {

    public MutableBox(Vector3f2 minVector, Vector3f2 maxVector) {
        // The z bounds come from `value()` of each vector.
        super(minVector.getX(), minVector.getY(), minVector.value(), maxVector.getX(), maxVector.getY(), maxVector.value());
    }

    public MutableBox(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        super(minX, minY, minZ, maxX, maxY, maxZ);
    }

    public static MutableBox createEmpty() {
        return new MutableBox(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY
        );
    }

    public void reset() {
        this.minX = Float.POSITIVE_INFINITY;
        this.minY = Float.POSITIVE_INFINITY;
        this.minZ = Float.POSITIVE_INFINITY;
        this.maxX = Float.NEGATIVE_INFINITY;
        this.maxY = Float.NEGATIVE_INFINITY;
        this.maxZ = Float.NEGATIVE_INFINITY;
    }

    public void includePoint(Vector3f2 vector) {
        this.includePoint(vector.getX(), vector.getY(), vector.value());
    }

    public void includePoint(float px, float py, float pz) {
        // For example, on an empty box, including (1,2,3) sets both corners to (1,2,3). Then
        // including (0,5,3) gives a minimum of (0,2,3) and a maximum of (1,5,3).
        this.minX = Math.min(this.minX, px);
        this.minY = Math.min(this.minY, py);
        this.minZ = Math.min(this.minZ, pz);

        this.maxX = Math.max(this.maxX, px);
        this.maxY = Math.max(this.maxY, py);
        this.maxZ = Math.max(this.maxZ, pz);
    }

    public void includeBox(BoundingBox2 box) {
        // Including an empty box changes nothing. A NaN bound turns the result NaN, because
        // Math.min and Math.max return NaN.
        this.minX = Math.min(this.minX, box.getMinX());
        this.minY = Math.min(this.minY, box.getMinY());
        this.minZ = Math.min(this.minZ, box.getMinZ());

        this.maxX = Math.max(this.maxX, box.getMaxX());
        this.maxY = Math.max(this.maxY, box.getMaxY());
        this.maxZ = Math.max(this.maxZ, box.getMaxZ());
    }

    public BoundingBox2 toBox() {
        // For an empty box this gives infinite bounds with every minimum above its maximum.
        return new BoundingBox2(this.minX, this.minY, this.minZ, this.maxX, this.maxY, this.maxZ);
    }

}
