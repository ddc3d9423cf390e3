/*
 * Holds either a 3D Matrix4f, or a 2D Matrix3x2f with an integer z level; the kind is chosen when
 * the object is built and fixed in is2D. The public constructors copy the given matrix, while of3D
 * and of2D keep the caller's instance. Accessors called on the wrong kind call ASSERTIONS.fail and
 * then return a new identity matrix. toMat4 and the static helpers turn a 2D matrix into a 4x4
 * one, with the z level as its z translation.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class Transform {

    private static final FeatherAssert ASSERTIONS = Assertions.forName("GuiTransform");

    @Nullable
    private final Matrix4f mat4;
    @Nullable
    private final Matrix3x2f mat3x2;
    private final int zLevel;
    private final boolean is2D;

    public Transform(Matrix4fc modelViewMatrix) {
        this(new Matrix4f(modelViewMatrix));
    }



    public Transform(Matrix3x2fc modelViewMatrix, int zLevel) {
        this(new Matrix3x2f(modelViewMatrix), zLevel, false);
    }

    private Transform(Matrix4f mat4) {
        this.mat4 = mat4;
        this.mat3x2 = null;
        this.zLevel = 0;
        this.is2D = false;
    }

    private Transform(Matrix3x2f mat3x2, int zLevel, boolean copy) {
        this.mat4 = null;
        this.mat3x2 = copy ? new Matrix3x2f(mat3x2) : mat3x2;
        this.zLevel = zLevel;
        this.is2D = true;
    }

    public static Transform of3D(Matrix4f modelViewMatrix) {
        // Resolves to the private Matrix4f constructor, which does not copy, so later changes to
        // the argument show up in this transform.
        return new Transform(modelViewMatrix);
    }

    public static Transform of2D(Matrix3x2f modelViewMatrix, int zLevel) {
        return new Transform(modelViewMatrix, zLevel, false);
    }

    /**
     * Depth for the given point: in 2D, z plus the z level; in 3D, z minus the
     * distance of the matrix translation from the origin.
     */
    public float transformZ(float x, float y, float z) {
        if (this.is2D) return z + this.zLevel;
        ASSERTIONS.that(this.mat4 != null, "mat4 must not be null for 3D transform");

        float tx = this.mat4.m30();
        float ty = this.mat4.m31();
        float tz = this.mat4.m32();
        // Only the translation column counts, and x and y are ignored. A translation of (3, 4, 0)
        // gives a distance of 5, so z = 2 returns -3.
        float distance = (float) Math.sqrt(tx * tx + ty * ty + tz * tz);

        return -distance + z;
    }

    public Transform copy() {
        // copy=true gives the new 2D transform its own matrix, and the 3D branch copies
        // explicitly, so both results are independent of this one.
        if (this.is2D)
            return new Transform(this.mat3x2, this.zLevel, true);
        else
            return new Transform(new Matrix4f(this.mat4));
    }

    public int getZLevel() {
        return this.zLevel;
    }

    public boolean is2D() {
        return this.is2D;
    }

    public Matrix4f getMat4() {
        if (this.is2D) {
            ASSERTIONS.fail("getMat4 is called when transform is 2D");
            return new Matrix4f();
        }
        // Returns the stored instance, so changes to it alter this transform.
        return this.mat4;
    }

    public Matrix3x2f getMat3x2() {
        if (!this.is2D) {
            ASSERTIONS.fail("getMat3x2 is called when transform is not 2D");
            return new Matrix3x2f();
        }
        return this.mat3x2;
    }

    /**
     * Returns the transform as a Matrix4f; for a 2D transform a new matrix is
     * built from the 3x2 matrix and the z level.
     *
     * @return the transformation.
     */
    public Matrix4f toMat4() {
        if (this.is2D) {
            return toMatrix4(this.mat3x2, this.zLevel);
        }
        // In 3D this is the stored matrix, not a copy; in 2D each call builds a new one.
        return this.mat4;
    }

    public Transform nextLayer() {
        if (this.is2D()) {
            // The public constructor copies the 3x2 matrix, so the next layer is independent. In
            // 3D, JOML's translate applies the unit z step in the matrix's local space.
            return new Transform(this.mat3x2, this.zLevel + 1);
        } else {
            return new Transform(new Matrix4f(this.getMat4()).translate(0f, 0f, 1f));
        }
    }

    // utils

    public static Matrix3x2f toMat3x2(Matrix4f mat4) {
        // Keeps the upper-left 2x2 and the x, y translation but drops z, so a zLevel added by
        // toMatrix4 does not survive the round trip.
        return new Matrix3x2f(
            mat4.m00(), mat4.m01(),
            mat4.m10(), mat4.m11(),
            mat4.m30(), mat4.m31()
        );
    }

    public static Matrix4f toMatrix4(Matrix3x2f mat2, float zLevel) {
        return toMatrix4Into(mat2, zLevel, new Matrix4f());
    }

    public static Matrix4f toMatrix4Into(Matrix3x2f mat2, float zLevel, Matrix4f dest) {
        // JOML's set takes values column by column, so the last four form the translation column:
        // x and y from the 2D matrix, and z from zLevel.
        return dest.set(
            mat2.m00(), mat2.m01(), 0f, 0f,
            mat2.m10(), mat2.m11(), 0f, 0f,
            0f, 0f, 1f, 0f,
            mat2.m20(), mat2.m21(), zLevel, 1f
        );
    }

}
