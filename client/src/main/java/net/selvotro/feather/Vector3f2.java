/*
 * A mutable three-component float vector with public x, y and z, where z is also reached through
 * value and setScale. Most operations change the vector in place and return it, while normalize
 * and subtract write into a supplied destination or allocate a new vector when it is null.
 */
package net.selvotro.feather;

import java.io.Serializable;

public class Vector3f2 extends Vector2 implements Serializable, Cloneable, Positionable, FloatSource {

    private static final long SERIAL_VERSION = 1L;

    public float x;

    public float y;

    public float z;

    public Vector3f2() {
    }

    public Vector3f2(FloatSource src) {
        this.set(src);
    }

    public Vector3f2(float x, float y, float z) {
        this.setTranslation(x, y, z);
    }

    public void add(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
    }

    public void add(FloatSource src) {
        this.x += src.getX();
        this.y += src.getY();
        // The source's third component is read through value().
        this.z += src.value();
    }

    @Override
    public void setTranslation(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vector3f2 set(FloatSource src) {
        this.x = src.getX();
        this.y = src.getY();
        this.z = src.value();
        return this;
    }

    @Override
    public float getScaleY() {
        // Returns the squared length, not the length: (1, 2, 2) gives 9.
        return this.x * this.x + this.y * this.y + this.z * this.z;
    }

    public Vector3f2 translate(float x, float y, float z) {
        this.x += x;
        this.y += y;
        this.z += z;
        return this;
    }

    public Vector3f2 normalize(Vector3f2 dest) {
        // Components are divided by getScaleX() as it stands; if that is zero the results are
        // infinite or NaN.
        float l = this.getScaleX();
        if (dest == null) {
            dest = new Vector3f2(this.x / l, this.y / l, this.z / l);
        } else {
            // All arguments are computed before setTranslation runs, so dest may be this vector
            // itself.
            dest.setTranslation(this.x / l, this.y / l, this.z / l);
        }
        return dest;
    }

    public static Vector3f2 subtract(Vector3f2 left, Vector3f2 right, Vector3f2 dest) {
        if (dest == null) {
            return new Vector3f2(left.x - right.x, left.y - right.y, left.z - right.z);
        } else {
            // dest may be left or right itself, since every difference is computed before any
            // field is written.
            dest.setTranslation(left.x - right.x, left.y - right.y, left.z - right.z);
            return dest;
        }
    }

    /**
     * The declared return type is Vector2, but the object returned is this vector.
     */
    @Override
    public Vector2 scale(float scale) {
        this.x *= scale;
        this.y *= scale;
        this.z *= scale;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        sb.append("Vector3f[");
        sb.append(this.x);
        sb.append(", ");
        sb.append(this.y);
        sb.append(", ");
        sb.append(this.z);
        sb.append(']');
        return sb.toString();
    }

    @Override
    public final float getX() {
        return this.x;
    }

    @Override
    public final float getY() {
        return this.y;
    }

    @Override
    public final void setX(float x) {
        this.x = x;
    }

    @Override
    public final void setY(float y) {
        this.y = y;
    }

    @Override
    public void setScale(float z) {
        this.z = z;
    }

    @Override
    public float value() {
        return this.z;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            Vector3f2 other = (Vector3f2) obj;
            // Components are compared with ==, so a vector holding NaN never equals a different
            // object with the same values, while 0.0 equals -0.0.
            return this.x == other.x && this.y == other.y && this.z == other.z ? true : false;
        }
    }

    public Vector3f2 copy() {
        try {
            // The class implements Cloneable, so the AssertionError branch is not expected to be
            // reached.
            return (Vector3f2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, so callers get a Vector3f2 either way.
        return this.copy();
    }
}
