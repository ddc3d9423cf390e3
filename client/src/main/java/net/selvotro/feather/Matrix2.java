/*
 * Provides a mutable 2×2 float matrix. Its static operations write into an optional destination
 * and allocate a new Matrix2 when that is null, while the Matrix overrides act in place on this.
 * multiply, multiplyVector and transposeTo read their inputs into locals before writing, so dest
 * may be the same object as an operand. invert yields null for a singular matrix and leaves the
 * target untouched.
 */
package net.selvotro.feather;

import java.io.Serializable;
import java.nio.FloatBuffer;

public class Matrix2 extends Matrix implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * In mRC, R is the row and C the column, as multiply, multiplyVector and toString use them.
     */
    public float m00, m10;
    public float m01, m11;

    /**
     * A new matrix starts as the identity.
     */
    public Matrix2() {
        setIdentity();
    }

    public Matrix2(Matrix2 src) {
        copyFrom(src);
    }

    public Matrix2 copyFrom(Matrix2 src) {
        return copy(src, this);
    }

    public static Matrix2 copy(Matrix2 src, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }
        
        dest.m00 = src.m00;
        dest.m10 = src.m10;
        dest.m01 = src.m01;
        dest.m11 = src.m11;
        return dest;
    }

    @Override
    public Matrix readRowMajor(FloatBuffer buf) {
        this.m00 = buf.get();
        this.m10 = buf.get();
        this.m01 = buf.get();
        this.m11 = buf.get();
        return this;
    }

    @Override
    public Matrix readColumnMajor(FloatBuffer buf) {
        this.m00 = buf.get();
        this.m01 = buf.get();
        this.m10 = buf.get();
        this.m11 = buf.get();
        return this;
    }

    @Override
    public Matrix writeRowMajor(FloatBuffer buf) {
        buf.put(this.m00);
        buf.put(this.m10);
        buf.put(this.m01);
        buf.put(this.m11);
        return this;
    }

    @Override
    public Matrix writeColumnMajor(FloatBuffer buf) {
        buf.put(this.m00);
        buf.put(this.m01);
        buf.put(this.m10);
        buf.put(this.m11);
        return this;
    }

    public static Matrix2 add(Matrix2 left, Matrix2 right, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }

        dest.m00 = left.m00 + right.m00;
        dest.m10 = left.m10 + right.m10;
        dest.m01 = left.m01 + right.m01;
        dest.m11 = left.m11 + right.m11;
        return dest;
    }

    public static Matrix2 subtract(Matrix2 left, Matrix2 right, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }

        dest.m00 = left.m00 - right.m00;
        dest.m10 = left.m10 - right.m10;
        dest.m01 = left.m01 - right.m01;
        dest.m11 = left.m11 - right.m11;
        return dest;
    }

    public static Matrix2 multiply(Matrix2 left, Matrix2 right, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }

        // With left rows (1,2),(3,4) and right rows (5,6),(7,8), the product rows are
        // (19,22),(43,50). The temporaries keep this correct when dest is left or right.
        float tmp_m00 = ((left.m00 * right.m00) + (left.m01 * right.m10));
        float tmp_m10 = ((left.m10 * right.m00) + (left.m11 * right.m10));
        
        float tmp_m01 = ((left.m00 * right.m01) + (left.m01 * right.m11));
        float tmp_m11 = ((left.m10 * right.m01) + (left.m11 * right.m11));

        dest.m00 = tmp_m00;
        dest.m10 = tmp_m10;
        dest.m01 = tmp_m01;
        dest.m11 = tmp_m11;
        return dest;
    }

    public static Vector2f2 multiplyVector(Matrix2 left, Vector2f2 right, Vector2f2 dest) {
        if(dest == null) {
            dest = new Vector2f2();
        }
        // Locals keep this correct when dest is right: rows (1,2),(3,4) times (1,1) give (3,7).
        float x = ((left.m00 * right.x) + (left.m01 * right.y));
        float y = ((left.m10 * right.x) + (left.m11 * right.y));
        dest.x = x;
        dest.y = y;
        return dest;
    }

    @Override
    public Matrix transposeTo() {
        // Calls transposeTo(this), so the transpose happens in place.
        return transposeTo(this);
    }

    public Matrix2 transposeTo(Matrix2 dest) {
        return transposeTo(this, dest);
    }

    public static Matrix2 transposeTo(Matrix2 m, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }

        // Off-diagonals are saved first so an in-place transpose swaps them instead of duplicating
        // one.
        float tmp_m01 = m.m01;
        float tmp_m10 = m.m10;
        dest.m00 = m.m00;
        dest.m10 = tmp_m01;
        dest.m01 = tmp_m10;
        dest.m11 = m.m11;
        return dest;
    }

    @Override
    public Matrix invert() {
        // Returns null and changes nothing when the matrix is singular.
        return invert(this, this);
    }

    public static Matrix2 invert(Matrix2 src, Matrix2 dest) {
        float determinant = src.determinant();
        // Only an exact zero determinant is rejected; nearly singular input gives very large
        // entries.
        if(determinant != 0) {
            if(dest == null) {
                dest = new Matrix2();
            }
    
            // Swaps the diagonal and negates the off-diagonal, all scaled by 1/det: rows
            // (4,7),(2,6) have det 10 and invert to (0.6,-0.7),(-0.2,0.4).
            float determinant_inv = 1f / determinant;
            float t00 =  src.m11 * determinant_inv;
            float t01 = -src.m01 * determinant_inv;
            float t10 = -src.m10 * determinant_inv;
            float t11 =  src.m00 * determinant_inv;
    
            dest.m00 = t00;
            dest.m10 = t10;
            dest.m01 = t01;
            dest.m11 = t11;
            return dest;
        } else {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Prints one row per line, with each value followed by a space.
        buf.append(this.m00).append(' ').append(this.m01).append(' ').append('\n');
        buf.append(this.m10).append(' ').append(this.m11).append(' ').append('\n');
        return buf.toString();
    }

    @Override
    public Matrix negate() {
        return negateTo(this);
    }

    public Matrix2 negateTo(Matrix2 dest) {
        return negateTo(this, dest);
    }

    public static Matrix2 negateTo(Matrix2 src, Matrix2 dest) {
        if(dest == null) {
            dest = new Matrix2();
        }
        
        dest.m00 = -src.m00;
        dest.m10 = -src.m10;
        dest.m01 = -src.m01;
        dest.m11 = -src.m11;
        return dest;
    }

    @Override
    public Matrix setIdentity() {
        return setIdentity(this);
    }

    /**
     * Here and in setZero, src must be non-null, since nothing is allocated.
     */
    public static Matrix2 setIdentity(Matrix2 src) {
        src.m00 = 1f;
        src.m10 = 0f;

        src.m01 = 0f;
        src.m11 = 1f;
        return src;
    }

    @Override
    public Matrix setZero() {
        return setZero(this);
    }

    public static Matrix2 setZero(Matrix2 src) {
        src.m00 = 0f;
        src.m10 = 0f;

        src.m01 = 0f;
        src.m11 = 0f;
        return src;
    }

    @Override
    public float determinant() {
        // Rows (4,7),(2,6) give 4·6 − 2·7 = 10.
        return (m00 * m11) - (m10 * m01);
    }
}
