/*
 * Thin helpers over JOML matrices, plus a bridge that temporarily swaps Minecraft's projection
 * matrix and model-view stack. In MatrixTransforms, rotate and the scale methods change the matrix
 * they are given, while createMatrix, ortho and perspective return new matrices. MatrixAccessors
 * copies, multiplies, transforms, normalizes and inverts, and also gives per-element getters and
 * setters. ProjectionMatrixBridge uploads a matrix into a uniform buffer that is created once and
 * then reused. It installs that matrix as the projection and exposes it through
 * RenderMatrices.currentMatrix while a runnable runs, then restores the previous projection.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_10366;
import net.minecraft.class_4587;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

public class MatrixUtils {
    public static class MatrixTransforms {
        /**
         * Creates a new identity matrix.
         */
        public static Matrix4f createMatrix() {
            return MatrixAccessors.newMatrix4f();
        }

        /**
         * Rotates the matrix.
         *
         * @param matrix10 The matrix to rotate
         */
        public static void rotate(@Nullable Matrix4f matrix10, Quaternionf quaternion) {
            // Changes matrix10 in place and returns nothing, so callers keep using the same
            // object.
            matrix10.rotate(quaternion);
        }

        /**
         * Scales all axes by a value. Only uniform scaling is applied here!
         */
        public static void uniformScale(Matrix4f matrix, float scale) {
            // Same factor on all three axes, for example 2 turns a unit cube into a 2x2x2 cube.
            scale(matrix, scale, scale, scale);
        }

        /**
         * Scale the matrix on each of the axis.
         */
        public static void scale(@Nullable Matrix4f matrix10, float x, float y, float z) {
            matrix10.scale(x, y, z);
        }

        /**
         * Returns a new orthographic matrix.
         */
        public static Matrix4f ortho(float left, float right, float bottom, float top, float zNear, float zFar) {
            return new Matrix4f().ortho(left, right, bottom, top, zNear, zFar);
        }

        /**
         * Returns a new perspective matrix.
         */
        public static Matrix4f perspective(float hFOV, float aspect, float n, float f) {
            // JOML's setPerspective reads the first argument as the field of view in radians.
            return new Matrix4f().setPerspective(hFOV, aspect, n, f);
        }
    }

    public static class MatrixAccessors {
        private static final FloatBuffer floatBuffer = FloatBuffer.allocate(16);
        /**
         * Shared scratch storage for normalizeByMax; each call overwrites it, and its results are
         * copied into target before the method returns.
         */
        private static final float[] scratchArray = new float[16];

        /**
         * Loads a matrix with identity.
         */
        public static void setIdentity(Matrix4f matrix) {
            matrix.identity();
        }

        /**
         * Sets values of the first matrix to be equal those of the other matrix.
         */
        public static Matrix4f copyMatrix4f(
                Matrix4f target, Matrix4f other
        ) {
            target.set(other);
            return target;
        }

        public static Matrix3f copyMatrix3f(Matrix3f target, Matrix3f other) {
            target.set(other);
            return target;
        }

        /**
         * Creates a new matrix.
         */
        public static Matrix4f newMatrix4f() {
            return new Matrix4f();
        }

        /**
         * Creates a new Matrix3f.
         */
        public static Matrix3f newMatrix3f() {
            return new Matrix3f();
        }

        /**
         * Multiplies the first matrix by the second matrix and stores the result in the first matrix.
         */
        public static Matrix4f multiply(Matrix4f a, Matrix4f b) {
            // JOML's mul writes the product into a, so the returned matrix is a itself.
            return a.mul(b);
        }

        /**
         * Transforms a vector by the matrix.
         */
        public static Vector3f transformVector(Matrix3f matrix, Vector3f vector) {
            // Uses the input as the destination, so the vector is overwritten and returned.
            return transformVectorTo(matrix, vector, vector);
        }

        /**
         * Transforms a vector by the matrix and writes it to a target vector.
         */
        public static Vector3f transformVectorTo(
                Matrix3f matrix, Vector3f vector, Vector3f vector2
        ) {
            return matrix.transform(vector, vector2);
        }

        /**
         * Divides all values of the matrix by the maximum value for normalization purposes.
         */
        public static Matrix3f normalizeByMax(Matrix3f source, Matrix3f target) {
            // JOML writes the nine entries in column-major order, and target.set reads them back
            // in the same order, so positions are kept.
            source.get(scratchArray);
            // Starting at 0 means only positive entries can become the maximum. For example, a
            // largest entry of 4 turns an entry of 2 into 0.5. If no entry is positive, the
            // divisor stays 0 and every result becomes infinite or NaN.
            float maxValue = 0.0F;
            for (var i = 0; i < 9; i++) {
                var value = scratchArray[i];
                if (value > maxValue) {
                    maxValue = value;
                }
            }
            for (int i = 0; i < 9; i++) {
                float value = scratchArray[i];
                scratchArray[i] = value / maxValue;
            }
            target.set(scratchArray);
            return target;
        }

        public static Matrix3f invertMatrix3f(Matrix3f matrix, Matrix3f dest) {
            // All nine inputs are read into locals before dest is written, so dest may be the same
            // object as matrix.
            final float a11 = matrix.m00, a12 = matrix.m01, a13 = matrix.m02;
            final float a21 = matrix.m10, a22 = matrix.m11, a23 = matrix.m12;
            final float a31 = matrix.m20, a32 = matrix.m21, a33 = matrix.m22;

            // det, det2 and det3 are 2x2 minors of the first two index rows, each formed as a*b +
            // c with fused multiply-adds.
            final float det = MathUtils.fusedMultiplyAdd(a11, a22, -a12 * a21);
            final float det2 = MathUtils.fusedMultiplyAdd(a13, a21, -a11 * a23);
            final float det3 = MathUtils.fusedMultiplyAdd(a12, a23, -a13 * a22);

            // Weighting the minors by the third-row entries gives the determinant, which is then
            // turned into its reciprocal. A singular matrix gives 1/0, and every output becomes
            // infinite or NaN.
            float det4 = MathUtils.fusedMultiplyAdd(det, a33, MathUtils.fusedMultiplyAdd(det2, a32, det3 * a31));
            det4 = 1.0f / det4;

            // Each element is a cofactor scaled by the reciprocal determinant. For the diagonal
            // matrix 2, 4, 5 the determinant is 40, giving 20/40 = 0.5, 10/40 = 0.25 and 8/40 =
            // 0.2 on the diagonal.
            final float m00 = MathUtils.fusedMultiplyAdd(a22, a33, -a23 * a32) * det4;
            final float m01 = MathUtils.fusedMultiplyAdd(a32, a13, -a12 * a33) * det4;
            final float m02 = det3 * det4;
            final float m10 = MathUtils.fusedMultiplyAdd(a31, a23, -a21 * a33) * det4;
            final float m11 = MathUtils.fusedMultiplyAdd(a11, a33, -a31 * a13) * det4;
            final float m12 = det2 * det4;
            final float m20 = MathUtils.fusedMultiplyAdd(a21, a32, -a31 * a22) * det4;
            final float m21 = MathUtils.fusedMultiplyAdd(a31, a12, -a11 * a32) * det4;
            final float m22 = det * det4;

            dest.m00 = m00;
            dest.m01 = m01;
            dest.m02 = m02;
            dest.m10 = m10;
            dest.m11 = m11;
            dest.m12 = m12;
            dest.m20 = m20;
            dest.m21 = m21;
            dest.m22 = m22;

            return dest;
        }

        /**
         * Transforms a vector by the matrix.
         */
        public static Vector4f transformVector4f(Matrix4f matrix, Vector4f vector) {
            // JOML transforms the vector in place and returns it.
            return matrix.transform(vector);
        }

        public static float[] toFloatArray(Matrix4f matrix4f) {
            // Returns a new array in JOML's column-major order, so each call allocates.
            return matrix4f.get(new float[16]);
        }

        /**
         * The getters and setters below pass straight through to JOML's mNN accessors, where the
         * first digit is the column and the second is the row.
         */
        public static float getM00(Matrix4f matrix) {
            return matrix.m00();
        }

        public static float getM01(Matrix4f matrix) {
            return matrix.m01();
        }

        public static float getM02(Matrix4f matrix) {
            return matrix.m02();
        }

        public static float getM03(Matrix4f matrix) {
            return matrix.m03();
        }

        public static float getM10(Matrix4f matrix) {
            return matrix.m10();
        }

        public static float getM11(Matrix4f matrix) {
            return matrix.m11();
        }

        public static float getM12(Matrix4f matrix) {
            return matrix.m12();
        }

        public static float getM13(Matrix4f matrix) {
            return matrix.m13();
        }

        public static float getM20(Matrix4f matrix) {
            return matrix.m20();
        }

        public static float getM21(Matrix4f matrix) {
            return matrix.m21();
        }

        public static float getM22(Matrix4f matrix) {
            return matrix.m22();
        }

        public static float getM23(Matrix4f matrix) {
            return matrix.m23();
        }

        public static float getM30(Matrix4f matrix) {
            return matrix.m30();
        }

        public static float getM31(Matrix4f matrix) {
            return matrix.m31();
        }

        public static float getM32(Matrix4f matrix) {
            return matrix.m32();
        }

        public static float getM33(Matrix4f matrix) {
            return matrix.m33();
        }

        public static void setM00(Matrix4f matrix, float value) {
            matrix.m00(value);
        }

        public static void setM01(Matrix4f matrix, float value) {
            matrix.m01(value);
        }

        public static void setM02(Matrix4f matrix, float value) {
            matrix.m02(value);
        }

        public static void setM03(Matrix4f matrix, float value) {
            matrix.m03(value);
        }

        public static void setM10(Matrix4f matrix, float value) {
            matrix.m10(value);
        }

        public static void setM11(Matrix4f matrix, float value) {
            matrix.m11(value);
        }

        public static void setM12(Matrix4f matrix, float value) {
            matrix.m12(value);
        }

        public static void setM13(Matrix4f matrix, float value) {
            matrix.m13(value);
        }

        public static void setM20(Matrix4f matrix, float value) {
            matrix.m20(value);
        }

        public static void setM21(Matrix4f matrix, float value) {
            matrix.m21(value);
        }

        public static void setM22(Matrix4f matrix, float value) {
            matrix.m22(value);
        }

        public static void setM23(Matrix4f matrix, float value) {
            matrix.m23(value);
        }

        public static void setM30(Matrix4f matrix, float value) {
            matrix.m30(value);
        }

        public static void setM31(Matrix4f matrix, float value) {
            matrix.m31(value);
        }

        public static void setM32(Matrix4f matrix, float value) {
            matrix.m32(value);
        }

        public static void setM33(Matrix4f matrix, float value) {
            matrix.m33(value);
        }
    }

    public static class ProjectionMatrixBridge {
        /**
         * Runs before and body inside pushed matrix state and then pops in reverse order. No
         * try/finally surrounds the runnables, so an exception skips the pops.
         */
        public static void runWithModelViewStack(Runnable before, Runnable body) {
            RenderMatrices.pushMatrix(RenderSystem.getModelViewStack());
            RenderMatrices.pushStack();
            before.run();
            // body gets a fresh, empty pose stack pushed after before has run.
            RenderMatrices.pushPose(new class_4587());
            body.run();
            RenderMatrices.popPose();
            RenderMatrices.popStack();
            RenderMatrices.popPose();
        }

        private static GpuBuffer matrixBuffer = null;
        private static GpuBufferSlice matrixBufferSlice = null;

        public static void runWithProjection(@Nullable Supplier<Matrix4f> supplier, Runnable runnable) {
            class_10366 originalType = RenderSystem.getProjectionType();
            // The current projection type and buffer are captured before the supplier runs, so
            // they can be restored afterwards.
            GpuBufferSlice originalBuffer = RenderSystem.getProjectionMatrixBuffer();

            Matrix4f matrix4f = null;
            if (supplier != null) matrix4f = supplier.get();

            // The buffer and its slice are created on the first call and reused after that, so
            // each call overwrites the same UBO contents.
            if (matrixBuffer == null) {
                matrixBuffer = RenderSystem.getDevice().createBuffer(() -> "MatrixBridge Projection matrix UBO", 128 + 8, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
                matrixBufferSlice = matrixBuffer.slice(0, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
            }

            assert matrix4f != null;
            try (MemoryStack memoryStack = MemoryStack.stackPush()) {
                // The matrix is encoded in std140 layout in stack memory, which is freed when the
                // try block ends after the upload.
                ByteBuffer byteBuffer = Std140Builder.onStack(memoryStack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE).putMat4f(matrix4f).get();
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(matrixBufferSlice, byteBuffer);
            }

            // Only the matrix buffer changes; the original projection type is kept.
            RenderSystem.setProjectionMatrix(matrixBufferSlice, originalType);
            // Code inside runnable can read the active matrix from here; it is cleared to null
            // afterwards.
            RenderMatrices.currentMatrix = matrix4f;

            runnable.run();

            RenderMatrices.currentMatrix = null;
            RenderSystem.setProjectionMatrix(originalBuffer, originalType);
        }

        public static void runWithPerspective(float hFOV, float aspect, float n, float f, @Nullable Consumer<@Nullable Matrix4f> applicator, Runnable runnable) {
            // The applicator may change the new matrix before it is uploaded; a null applicator
            // uploads the plain perspective.
            runWithProjection(() -> {
                var matrix = MatrixTransforms.perspective(hFOV, aspect, n, f);
                if (applicator != null) applicator.accept(matrix);
                return matrix;
            }, runnable);
        }

        public static void runWithOrtho(float left, float right, float bottom, float top, float zNear, float zFar, @Nullable Consumer<@Nullable Matrix4f> applicator, Runnable runnable) {
            // Builds the orthographic projection the same way as runWithPerspective, with the
            // optional applicator applied before upload.
            runWithProjection(() -> {
                var matrix = MatrixTransforms.ortho(left, right, bottom, top, zNear, zFar);
                if (applicator != null) applicator.accept(matrix);
                return matrix;
            }, runnable);
        }
    }
}
