/*
 * Axis-aligned 2D rectangle stored as min and max corners, where the top-left corner supplies the
 * minimums. It offers overlap and containment tests, size and center, and two ways to bring a
 * point onto it: an edge point on a circle and a per-axis clamp. Nothing here enforces min <= max,
 * and isEmpty reports rectangles that are inverted or have zero size.
 */
package net.selvotro.feather;

public class Rect2 {
    protected float minX;
    protected float minY;
    protected float maxX;
    protected float maxY;

    public Rect2(Vector2f2 topLeftPosition, Vector2f2 bottomRightPosition) {
        this.minX = topLeftPosition.x;
        this.minY = topLeftPosition.y;
        this.maxX = bottomRightPosition.x;
        this.maxY = bottomRightPosition.y;
    }

    public Rect2(float left, float top, float right, float bottom) {
        this.minX = left;
        this.minY = top;
        this.maxX = right;
        this.maxY = bottom;
    }

    /**
     * The comparisons are strict, so rectangles that only touch do not intersect; for example, X
     * ranges [0,10] and [10,20] do not. The containment tests below are inclusive.
     */
    public boolean intersects(Rect2 other) {
        return this.minX < other.maxX && this.maxX > other.minX && this.minY < other.maxY && this.maxY > other.minY;
    }

    public boolean contains(Vector2f2 point) {
        return this.containsPoint(point.x, point.y);
    }

    public boolean containsPoint(float x, float y) {
        return x >= this.minX && x <= this.maxX && y >= this.minY && y <= this.maxY;
    }

    public boolean containsRect(Rect2 other) {
        return this.minX <= other.minX && this.maxX >= other.maxX && this.minY <= other.minY && this.maxY >= other.maxY;
    }

    public boolean isEmpty() {
        return this.minX >= this.maxX || this.minY >= this.maxY;
    }

    public float getWidth() {
        return this.maxX - this.minX;
    }

    public float getHeight() {
        return this.maxY - this.minY;
    }

    public float getCenterX() {
        return (this.minX + this.maxX) / 2.0F;
    }

    public float getCenterY() {
        return (this.minY + this.maxY) / 2.0F;
    }

    /**
     * Half the larger side, so a 10 by 4 rectangle gives radius 5 and the circle reaches past the
     * shorter sides.
     */
    public float getRadius() {
        return Math.max(this.getWidth(), this.getHeight()) / 2.0F;
    }

    /**
     * Returns the point at radius from the center toward the target. A target at the center
     * returns the center itself, avoiding a divide by zero. For example, rectangle (0,0)-(10,4)
     * has center (5,2) and radius 5, so target (5,12) gives (5,7), beyond maxY 4.
     */
    public Vector2f2 edgePointTowardXY(float targetX, float targetY) {
        float centerX = this.getCenterX();
        float centerY = this.getCenterY();
        float radius = this.getRadius();
        float dx = targetX - centerX;
        float dy = targetY - centerY;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        if (length == 0.0F) {
            return new Vector2f2(centerX, centerY);
        } else {
            float ndx = dx / length;
            float ndy = dy / length;
            return new Vector2f2(centerX + ndx * radius, centerY + ndy * radius);
        }
    }

    public Vector2f2 edgePointToward(Vector2f2 target) {
        return this.edgePointTowardXY(target.x, target.y);
    }

    /**
     * Clamps each axis on its own. If min exceeds max on an axis, the outer Math.max makes the
     * result that min.
     */
    public Vector2f2 clampPointXY(float px, float py) {
        float x = Math.max(this.minX, Math.min(px, this.maxX));
        float y = Math.max(this.minY, Math.min(py, this.maxY));
        return new Vector2f2(x, y);
    }

    public Vector2f2 clampPoint(Vector2f2 point) {
        return this.clampPointXY(point.x, point.y);
    }

    public float getMinX() {
        return this.minX;
    }

    public float getMinY() {
        return this.minY;
    }

    public float getMaxX() {
        return this.maxX;
    }

    public float getMaxY() {
        return this.maxY;
    }
}
