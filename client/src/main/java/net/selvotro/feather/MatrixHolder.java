/*
 * Holds either a 3D Matrix4f or a 2D Matrix3x2f with an integer depth layer, and is2D says which
 * is set. The public constructors copy the matrix they get, while of3D and of2D keep the caller's
 * instance. getMat4 and getMat3x2 return a new identity matrix and log when asked for the kind
 * that is not held. mapZ and nextDepth read the layer for 2D, and for 3D they use the matrix
 * translation.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;
import org.joml.Matrix4f;

public class MatrixHolder {
    private static final NamedPreconditions LOGGER = Assertions.assertThat("GuiTransform");

    @Nullable
    private final Matrix4f mat4;
    @Nullable
    private final Matrix3x2f mat3x2;
    private final int depth;
    private final boolean is2D;

    /**
     * Takes a copy, so later changes to the caller's matrix do not reach this holder.
     */
    public MatrixHolder(Matrix4f mat4) {
        this(mat4, true);
    }


    public MatrixHolder(Matrix3x2f transform, int depth) {
        this(transform, depth, true);
    }

    /**
     * Copies the stack's current matrix and depth as they are at construction time.
     */
    public MatrixHolder(GuiMatrixStack matrixStack) {
        this(matrixStack.getMatrixStack(), matrixStack.getDepth(), true);
    }

    private MatrixHolder(Matrix4f transform, boolean copy) {
        this.mat4 = copy ? new Matrix4f(transform) : transform;
        this.mat3x2 = null;
        this.depth = 0;
        this.is2D = false;
    }

    private MatrixHolder(Matrix3x2f transform, int depth, boolean copy) {
        this.mat4 = null;
        this.mat3x2 = copy ? new Matrix3x2f(transform) : transform;
        this.depth = depth;
        this.is2D = true;
    }

    // Wraps the given matrix without copying it
    public static MatrixHolder of3D(Matrix4f transform) {
        return new MatrixHolder(transform, false);
    }
    public static MatrixHolder of2D(Matrix3x2f transform, int depth) {
        return new MatrixHolder(transform, depth, false);
    }

    public float mapZ(float x, float y, float z) {
        if (is2D) {
            // In 2D the layer is only added to z, e.g. depth 3 and z 0.5 give 3.5.
            return z + this.depth;
        }
        LOGGER.checkArgument(this.mat4 != null, "mat4 must not be null for 3D transform");
        float tx = mat4.m30();
        float ty = mat4.m31();
        float tz = mat4.m32();
        // In 3D the result is the translation's distance from the origin, negated, plus z:
        // translation (3, 4, 0) and z 1 give -5 + 1 = -4.
        return -(float) Math.sqrt(tx * tx + ty * ty + tz * tz) + z;
    }

    public int getDepth(){
        return depth;
    }
    public boolean is2D() {
        return is2D;
    }

    public Matrix4f getMat4() {
        if (is2D) {
            LOGGER.log("getMat4 is called when transform is 2D");
            return new Matrix4f();
        }
        return this.mat4;
    }

    public Matrix3x2f getMat3x2() {
        if (!is2D) {
            LOGGER.log("getMat3x2 is called when transform is not 2D");
            return new Matrix3x2f();
        }
        return this.mat3x2;
    }

    public MatrixHolder nextDepth() {
        if (is2D()) {
            // The 2D step keeps the same matrix values in a new copy and raises the layer by one.
            return new MatrixHolder(mat3x2, this.depth+1);
        }
        // The 3D step copies the matrix before translating, so this holder's matrix is not
        // changed.
        return new MatrixHolder(new Matrix4f(getMat4()).translate(0, 0, 1), false);
    }


    /**
     * Keeps the upper-left 2x2 part and the x/y translation, and drops everything about z.
     */
    public static Matrix3x2f toMat3x2(Matrix4f mat4) {
        return new Matrix3x2f(
                mat4.m00(), mat4.m01(),
                mat4.m10(), mat4.m11(),
                mat4.m30(), mat4.m31()    // Translation
        );
    }

    /**
     * Puts the 2D linear part and translation into a 4x4 matrix and stores depth as the z
     * translation, so depth 2 gives m32 = 2.
     */
    public static Matrix4f toMat4(Matrix3x2f mat3x2, int depth) {
        return new Matrix4f(
                mat3x2.m00(), mat3x2.m01(), 0,   0,
                mat3x2.m10(), mat3x2.m11(), 0,   0,
                0,                0,                1,   0,
                mat3x2.m20(), mat3x2.m21(), depth,   1
        );
    }
}
