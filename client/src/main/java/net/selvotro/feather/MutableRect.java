/*
 * A 2D rectangle, built on Rect2, that grows in place. It uses the same infinity-based empty state
 * as MutableBox, so the first point or rectangle included sets all four bounds. `toRect` copies
 * the bounds into a new Rect2.
 */
package net.selvotro.feather;

public class MutableRect extends Rect2 {

    public MutableRect(Vector2f2 minVector, Vector2f2 maxVector) {
        super(minVector, maxVector);
    }

    public MutableRect(float minX, float minY, float maxX, float maxY) {
        super(minX, minY, maxX, maxY);
    }

    public MutableRect(MutableRect other) {
        // Copies the four bounds, so the two rectangles change independently.
        super(other.minX, other.minY, other.maxX, other.maxY);
    }

    public MutableRect(Rect2 rect) {
        super(rect.minX, rect.minY, rect.maxX, rect.maxY);
    }

    public static MutableRect createEmpty() {
        return new MutableRect(
                Float.POSITIVE_INFINITY,
                Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY,
                Float.NEGATIVE_INFINITY
        );
    }

    public void reset() {
        this.minX = Float.POSITIVE_INFINITY;
        this.minY = Float.POSITIVE_INFINITY;
        this.maxX = Float.NEGATIVE_INFINITY;
        this.maxY = Float.NEGATIVE_INFINITY;
    }

    public void includePoint(float px, float py) {
        // Each bound moves only on a strict comparison, and any comparison with NaN is false, so a
        // NaN coordinate leaves the bounds as they were. For example, on an empty rect, including
        // (2,3) and then (5,1) gives min (2,1) and max (5,3).
        if (px < this.minX) {
            this.minX = px;
        }

        if (py < this.minY) {
            this.minY = py;
        }

        if (px > this.maxX) {
            this.maxX = px;
        }

        if (py > this.maxY) {
            this.maxY = py;
        }
    }

    public void includePoint(Vector2f2 vector) {
        this.includePoint(vector.x, vector.y);
    }

    public void includeRect(Rect2 rect) {
        // Each bound only widens by the same bound of the rect, so passing an empty rect leaves the
        // bounds unchanged.
        if (rect.minX < this.minX) {
            this.minX = rect.minX;
        }

        if (rect.minY < this.minY) {
            this.minY = rect.minY;
        }

        if (rect.maxX > this.maxX) {
            this.maxX = rect.maxX;
        }

        if (rect.maxY > this.maxY) {
            this.maxY = rect.maxY;
        }
    }

    public Rect2 toRect() {
        // The returned Rect2 is a separate object, so later changes here do not affect it.
        return new Rect2(this.minX, this.minY, this.maxX, this.maxY);
    }

}
