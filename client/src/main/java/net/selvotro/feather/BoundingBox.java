package net.selvotro.feather;

/**
 * Mutable {@link BoundingBox2}: an axis-aligned bounding box that grows as
 * {@linkplain #include(Vector3f2) points} and other boxes are included into it.
 */
public class BoundingBox extends BoundingBox2 {

    /**
     * Constructs a bounding box with the given minimum and maximum corners.
     */
    public BoundingBox(Vector3f2 from, Vector3f2 to) {
        super(from.getX(), from.getY(), from.value(), to.getX(), to.getY(), to.value());
    }

    /**
     * Constructs a bounding box from individual min/max coordinates.
     */
    public BoundingBox(float fromX, float fromY, float fromZ, float toX, float toY, float toZ) {
        super(fromX, fromY, fromZ, toX, toY, toZ);
    }

    /**
     * Returns an empty bounding box where min = +Infinity and max = -Infinity.
     */
    public static BoundingBox empty() {
        // The infinite bounds make the first include() set min and max to that point. For example,
        // including (1, 2, 3) into an empty box gives min = max = (1, 2, 3).
        return new BoundingBox(
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.POSITIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY,
            Float.NEGATIVE_INFINITY);
    }

    /**
     * Resets this bounding box to empty state.
     */
    public void reset() {
        minX = Float.POSITIVE_INFINITY;
        minY = Float.POSITIVE_INFINITY;
        minZ = Float.POSITIVE_INFINITY;

        maxX = Float.NEGATIVE_INFINITY;
        maxY = Float.NEGATIVE_INFINITY;
        maxZ = Float.NEGATIVE_INFINITY;
    }

    /**
     * Includes a point in this bounding box, expanding it if necessary.
     */
    public void include(Vector3f2 vector) {
        include(vector.getX(), vector.getY(), vector.value());
    }

    /**
     * Includes the given coordinates in this bounding box, expanding it if necessary.
     */
    public void include(float x, float y, float z) {
        // Math.min and Math.max return NaN if either argument is NaN, so one NaN coordinate leaves
        // that axis NaN until reset().
        minX = Math.min(minX, x);
        minY = Math.min(minY, y);
        minZ = Math.min(minZ, z);

        maxX = Math.max(maxX, x);
        maxY = Math.max(maxY, y);
        maxZ = Math.max(maxZ, z);
    }

    /**
     * Includes another bounding box in this bounding box, expanding if necessary.
     */
    public void include(BoundingBox2 box) {
        // Including an empty box leaves this box unchanged, because its +Infinity minimums and
        // -Infinity maximums never win.
        minX = Math.min(minX, box.getMinX());
        minY = Math.min(minY, box.getMinY());
        minZ = Math.min(minZ, box.getMinZ());

        maxX = Math.max(maxX, box.getMaxX());
        maxY = Math.max(maxY, box.getMaxY());
        maxZ = Math.max(maxZ, box.getMaxZ());
    }

    /**
     * Converts this to an immutable {@link BoundingBox2}.
     */
    public BoundingBox2 toBox() {
        // An empty box converts to an inverted box that still holds the infinities.
        return new BoundingBox2(minX, minY, minZ, maxX, maxY, maxZ);
    }
}
