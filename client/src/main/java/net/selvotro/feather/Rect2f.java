/*
 * Immutable float rectangle with value equality generated by Lombok, where each with-method
 * returns a copy that differs in one field.
 */
package net.selvotro.feather;

import lombok.EqualsAndHashCode;

/**
 * Lombok generates equals and hashCode over all four floats and compares them with Float.compare,
 * so NaN equals NaN and 0.0f differs from -0.0f.
 */
@EqualsAndHashCode
public final class Rect2f {

    private final float x;
    private final float y;
    private final float width;
    private final float height;

    public Rect2f(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "Rect2f(x=" + getX() + ", y=" + getY() + ", width=" + getWidth() + ", height=" + getHeight() + ")";
    }

    public Rect2f withX(float x) {
        // Returns this when the value already matches. Since == never holds for NaN, passing NaN
        // always builds a new instance.
        return this.x == x ? this : new Rect2f(x, this.y, this.width, this.height);
    }

    public Rect2f withY(float y) {
        return this.y == y ? this : new Rect2f(this.x, y, this.width, this.height);
    }

    public Rect2f withWidth(float width) {
        return this.width == width ? this : new Rect2f(this.x, this.y, width, this.height);
    }

    public Rect2f withHeight(float height) {
        return this.height == height ? this : new Rect2f(this.x, this.y, this.width, height);
    }
}
