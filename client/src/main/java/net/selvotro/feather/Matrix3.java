/*
 * Provides a mutable 3×3 float matrix. Its static operations write into an optional destination
 * and allocate a new Matrix3 when that is null, while the Matrix overrides act on this. multiply,
 * multiplyVector, transposeTo and invert compute every result into locals before writing, so dest
 * may alias an operand. determinant feeds invert, which returns null for a singular matrix and
 * leaves the target untouched.
 */
package net.selvotro.feather;

import java.io.Serializable;
import java.nio.FloatBuffer;

public class Matrix3 extends Matrix implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * mRC names row R and column C, matching multiply, multiplyVector and toString; each
     * declaration line holds one column.
     */
    public float m00, m10, m20;
    public float m01, m11, m21;
    public float m02, m12, m22;


    /**
     * A new matrix starts as the identity.
     */
    public Matrix3() {
        setIdentity();
    }

    public Matrix3 copyFrom(Matrix3 src) {
        return copy(src, this);
    }

    /**
     * src must be non-null; a null dest gets a fresh matrix.
     */
    public static Matrix3 copy(Matrix3 src, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }
        
        dest.m00 = src.m00;
        dest.m01 = src.m01;
        dest.m02 = src.m02;
        dest.m10 = src.m10;
        dest.m11 = src.m11;
        dest.m12 = src.m12;
        dest.m20 = src.m20;
        dest.m21 = src.m21;
        dest.m22 = src.m22;
        return dest;
    }

    @Override
    public Matrix readRowMajor(FloatBuffer buf) {
        // Consumes nine floats into column 0 (m00, m10, m20), then column 1, then column 2, under
        // the mRC naming.
        this.m00 = buf.get(); // m00
        this.m10 = buf.get();
        this.m20 = buf.get();
        this.m01 = buf.get();
        this.m11 = buf.get(); // m11
        this.m21 = buf.get();
        this.m02 = buf.get();
        this.m12 = buf.get();
        this.m22 = buf.get(); // m22
        return this;
    }

    @Override
    public Matrix readColumnMajor(FloatBuffer buf) {
        // Consumes nine floats row by row under the mRC naming: m00, m01, m02, then the second and
        // third rows.
        this.m00 = buf.get(); // m00
        this.m01 = buf.get();
        this.m02 = buf.get();
        this.m10 = buf.get();
        this.m11 = buf.get(); // m11
        this.m12 = buf.get();
        this.m20 = buf.get();
        this.m21 = buf.get();
        this.m22 = buf.get(); // m22
        return this;
    }

    @Override
    public Matrix writeRowMajor(FloatBuffer buf) {
        // Writes in the order readRowMajor reads, so reading back from a rewound buffer restores
        // the same matrix.
        buf.put(this.m00); // m00
		buf.put(this.m10);
		buf.put(this.m20);
        buf.put(this.m01);
		buf.put(this.m11); // m11
		buf.put(this.m21);
		buf.put(this.m02);
		buf.put(this.m12);
		buf.put(this.m22); // m22
        return this;
    }

    @Override
    public Matrix writeColumnMajor(FloatBuffer buf) {
        // Uses the same row-by-row order as readColumnMajor.
        buf.put(this.m00); // m00
		buf.put(this.m01); // m01
		buf.put(this.m02); // m02
        buf.put(this.m10); // m10
		buf.put(this.m11); // m11
		buf.put(this.m12); // m12
		buf.put(this.m20); // m20
		buf.put(this.m21); // m21
		buf.put(this.m22); // m22
        return this;
    }

    /**
     * Works element-wise, so dest may equal left or right.
     */
    public static Matrix3 add(Matrix3 left, Matrix3 right, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }

        dest.m00 = left.m00 + right.m00;
        dest.m10 = left.m10 + right.m10;
        dest.m20 = left.m20 + right.m20;
        dest.m01 = left.m01 + right.m01;
        dest.m11 = left.m11 + right.m11;
        dest.m21 = left.m21 + right.m21;
        dest.m02 = left.m02 + right.m02;
        dest.m12 = left.m12 + right.m12;
        dest.m22 = left.m22 + right.m22;
        return dest;
    }

    /**
     * Works element-wise as left minus right, so dest may alias either operand.
     */
    public static Matrix3 subtract(Matrix3 left, Matrix3 right, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }

        dest.m00 = left.m00 - right.m00;
        dest.m10 = left.m10 - right.m10;
        dest.m20 = left.m20 - right.m20;
        dest.m01 = left.m01 - right.m01;
        dest.m11 = left.m11 - right.m11;
        dest.m21 = left.m21 - right.m21;
        dest.m02 = left.m02 - right.m02;
        dest.m12 = left.m12 - right.m12;
        dest.m22 = left.m22 - right.m22;
        return dest;
    }

    public static Matrix3 multiply(Matrix3 left, Matrix3 right, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }

        // Entry RC is row R of left dotted with column C of right. For example, diag(2,3,4) times
        // an all-ones right gives rows (2,2,2), (3,3,3), (4,4,4).
        float tmp_m00 = ((left.m00 * right.m00) + (left.m01 * right.m10) + (left.m02 * right.m20));
        float tmp_m10 = ((left.m10 * right.m00) + (left.m11 * right.m10) + (left.m12 * right.m20));
        float tmp_m20 = ((left.m20 * right.m00) + (left.m21 * right.m10) + (left.m22 * right.m20));
        
        float tmp_m01 = ((left.m00 * right.m01) + (left.m01 * right.m11) + (left.m02 * right.m21));
        float tmp_m11 = ((left.m10 * right.m01) + (left.m11 * right.m11) + (left.m12 * right.m21));
        float tmp_m21 = ((left.m20 * right.m01) + (left.m21 * right.m11) + (left.m22 * right.m21));
        
        float tmp_m02 = ((left.m00 * right.m02) + (left.m01 * right.m12) + (left.m02 * right.m22));
        float tmp_m12 = ((left.m10 * right.m02) + (left.m11 * right.m12) + (left.m12 * right.m22));
        float tmp_m22 = ((left.m20 * right.m02) + (left.m21 * right.m12) + (left.m22 * right.m22));

        // Writes dest only after all nine sums exist, since dest may be left or right.
        dest.m00 = tmp_m00;
        dest.m10 = tmp_m10;
        dest.m20 = tmp_m20;
        dest.m01 = tmp_m01;
        dest.m11 = tmp_m11;
        dest.m21 = tmp_m21;
        dest.m02 = tmp_m02;
        dest.m12 = tmp_m12;
        dest.m22 = tmp_m22;
        return dest;
    }

    public static Vector3f2 multiplyVector(Matrix3 matrix, Vector3f2 vector, Vector3f2 dest) {
        if(dest == null) {
            dest = new Vector3f2();
        }
        // Each component is row R of the matrix dotted with the vector: diag(2,3,4) maps (1,1,1)
        // to (2,3,4). The locals let dest be the vector itself.
        float x = ((matrix.m00 * vector.x) + (matrix.m01 * vector.y) + (matrix.m02 * vector.z));
        float y = ((matrix.m10 * vector.x) + (matrix.m11 * vector.y) + (matrix.m12 * vector.z));
        float z = ((matrix.m20 * vector.x) + (matrix.m21 * vector.y) + (matrix.m22 * vector.z));

        dest.x = x;
        dest.y = y;
        dest.z = z;
        return dest;
    }

    @Override
    public Matrix transposeTo() {
        // Transposes this in place.
        return transposeTo(this, this);
    }

    public Matrix3 transposeTo(Matrix3 dest) {
        return transposeTo(this, dest);
    }

    public static Matrix3 transposeTo(Matrix3 src, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }
        
        // All nine entries are copied out first so that src and dest can be the same matrix.
        float tmp_m00 = src.m00;
        float tmp_m01 = src.m01;
        float tmp_m02 = src.m02;

        float tmp_m10 = src.m10;
        float tmp_m11 = src.m11;
        float tmp_m12 = src.m12;

        float tmp_m20 = src.m20;
        float tmp_m21 = src.m21;
        float tmp_m22 = src.m22;

        dest.m00 = tmp_m00;
        dest.m10 = tmp_m01;
        dest.m20 = tmp_m02;
        dest.m01 = tmp_m10;
        dest.m11 = tmp_m11;
        dest.m21 = tmp_m12;
        dest.m02 = tmp_m20;
        dest.m12 = tmp_m21;
        dest.m22 = tmp_m22;
        return dest;
    }

    @Override
    public float determinant() {
        // Expands along column 0, multiplying each of m00, m10, m20 by its signed 2×2 minor;
        // diag(2,3,4) gives 2·12 = 24.
        return ((m00 * ((m11 * m22) - (m21 * m12)))
                + (m10 * ((m21 * m02) - (m01 * m22)))
                + (m20 * ((m01 * m12) - (m11 * m02))));
    }

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        // Prints one row per line, with each value followed by a space.
        buf.append(this.m00).append(' ').append(this.m01).append(' ').append(this.m02).append(' ').append('\n');
        buf.append(this.m10).append(' ').append(this.m11).append(' ').append(this.m12).append(' ').append('\n');
        buf.append(this.m20).append(' ').append(this.m21).append(' ').append(this.m22).append(' ').append('\n');
        return buf.toString();
    }

    @Override
    public Matrix invert() {
        // Returns null and leaves this unchanged when the determinant is zero.
        return invert(this, this);
    }

    public static Matrix3 invert(Matrix3 src, Matrix3 dest) {
        float determinant = src.determinant();
        // Only an exact zero is rejected; nearly singular input yields very large entries.
        if(determinant != 0) {
            if(dest == null) {
                dest = new Matrix3();
            }

            float determinant_inv = 1f / determinant;
            // tRC is the signed minor of entry CR, so these nine values form the transposed
            // cofactor matrix, which becomes the inverse once scaled by 1/det.
            float t00 =  (src.m11*src.m22 - src.m21*src.m12);
            float t01 = -(src.m01*src.m22 - src.m21*src.m02);
            float t02 =  (src.m01*src.m12 - src.m11*src.m02);
            float t10 = -(src.m10*src.m22 - src.m20*src.m12);
            float t11 =  (src.m00*src.m22 - src.m20*src.m02);
            float t12 = -(src.m00*src.m12 - src.m10*src.m02);
            float t20 =  (src.m10*src.m21 - src.m20*src.m11);
            float t21 = -(src.m00*src.m21 - src.m20*src.m01);
            float t22 =  (src.m00*src.m11 - src.m10*src.m01);

            // For diag(2,4,5), det = 40 and the diagonal cofactors 20, 10 and 8 scale to 0.5, 0.25
            // and 0.2, the reciprocals of the diagonal, while the off-diagonals stay 0.
            t00 *= determinant_inv;
            t11 *= determinant_inv;
            t22 *= determinant_inv;
            t10 *= determinant_inv;
            t01 *= determinant_inv;
            t02 *= determinant_inv;
            t20 *= determinant_inv;
            t21 *= determinant_inv;
            t12 *= determinant_inv;

            // Writes dest only after every cofactor is computed, so invert(this, this) works.
            dest.m00 = t00;
            dest.m11 = t11;
            dest.m22 = t22;
            dest.m10 = t10;
            dest.m01 = t01;
            dest.m02 = t02;
            dest.m20 = t20;
            dest.m21 = t21;
            dest.m12 = t12;
            return dest;
        } else {
            return null;
        }
    }

    @Override
    public Matrix negate() {
        return negateTo(this);
    }

    public Matrix3 negateTo(Matrix3 dest) {
        return negateTo(this, dest);
    }

    /**
     * Flips the sign element-wise, so dest may be src.
     */
    public static Matrix3 negateTo(Matrix3 src, Matrix3 dest) {
        if(dest == null) {
            dest = new Matrix3();
        }
        
        dest.m00 = -src.m00;
        dest.m10 = -src.m10;
        dest.m20 = -src.m20;
        dest.m01 = -src.m01;
        dest.m11 = -src.m11;
        dest.m21 = -src.m21;
        dest.m02 = -src.m02;
        dest.m12 = -src.m12;
        dest.m22 = -src.m22;
        return dest;
    }

    @Override
    public Matrix setIdentity() {
        return setIdentity(this);
    }

    /**
     * src must be non-null; nothing is allocated here or in setZero.
     */
    public static Matrix3 setIdentity(Matrix3 src) {
        src.m00 = 1f;
        src.m10 = 0f;
        src.m20 = 0f;

        src.m01 = 0f;
        src.m11 = 1f;
        src.m21 = 0f;

        src.m02 = 0f;
        src.m12 = 0f;
        src.m22 = 1f;
        return src;
    }

    @Override
    public Matrix setZero() {
        return setZero(this);
    }

    public static Matrix3 setZero(Matrix3 src) {
        src.m00 = 0f;
        src.m10 = 0f;
        src.m20 = 0f;

        src.m01 = 0f;
        src.m11 = 0f;
        src.m21 = 0f;

        src.m02 = 0f;
        src.m12 = 0f;
        src.m22 = 0f;
        return src;
    }
}
