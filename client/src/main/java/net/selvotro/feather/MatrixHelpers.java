/*
 * Groups static helpers over JOML matrices. MatrixMath wraps creation, copying, multiplication,
 * element access and a hand-written 3x3 inverse, and MatrixTransforms builds identity, rotation,
 * scale and projection matrices. MatrixBridge installs a projection for the length of a callback.
 * withPerspective and withOrthographic build a matrix through MatrixTransforms and pass it to
 * withProjection. withProjection uploads the matrix into one GPU uniform buffer created on first
 * use, runs the caller's scope, then puts back the previous projection. The scratch array and the
 * projection buffer are static, so all callers share them.
 */
package net.selvotro.feather;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.blaze3d.systems.RenderSystem;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.class_10366;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.system.MemoryStack;

public class MatrixHelpers {
    public static class MatrixMath {
        private static final FloatBuffer matrixBuffer = FloatBuffer.allocate(16);
        /**
         * Shared scratch space; normalizeByMax uses only its first nine slots, one per 3x3
         * element.
         */
        private static final float[] scratchArray = new float[16];

        public static void setIdentity(Matrix4f matrix) {
            matrix.identity();
        }

        public static Matrix4f copy(Matrix4f dest, Matrix4f src) {
            dest.set(src);
            return dest;
        }

        public static Matrix3f copy(Matrix3f dest, Matrix3f src) {
            dest.set(src);
            return dest;
        }

        public static Matrix4f newMatrix4f() {
            return new Matrix4f();
        }

        public static Matrix3f newMatrix3f() {
            return new Matrix3f();
        }

        public static Matrix4f multiply(Matrix4f left, Matrix4f right) {
            return left.mul(right);
        }

        /**
         * Writes the result back into the input vector.
         */
        public static Vector3f transform(Matrix3fc matrix, Vector3f vector) {
            return transform(matrix, vector, vector);
        }

        public static Vector3f transform(Matrix3fc matrix, Vector3f vector, Vector3f dest) {
            return matrix.transform(vector, dest);
        }

        /**
         * Finds the largest element and divides all nine by it. It compares signed values, not
         * magnitudes, and starts from 0, so negative entries never become the maximum. For
         * example, if the largest element is 4, an element of 2 becomes 0.5. If no element is
         * above 0, max stays 0 and the division yields infinities or NaN.
         */
        public static Matrix3f normalizeByMax(Matrix3f mat, Matrix3f dest) {
            mat.get(scratchArray);
            float max = 0;
            for (int ind = 0; ind < 9; ind++) {
                float absVal = scratchArray[ind];
                if (absVal > max) {
                    max = absVal;
                }
            }
            for (int ind = 0; ind < 9; ind++) {
                float val = scratchArray[ind];
                scratchArray[ind] = val / max;
            }
            // The nine values are read back in the same order that get wrote them, so dest may be
            // the same object as mat.
            dest.set(scratchArray);

            return dest;
        }

        /**
         * Inverts by dividing the adjugate by the determinant. It copies every element into locals
         * first and writes dest only at the end, so dest may be mat itself.
         */
        public static Matrix3f invert3f(Matrix3f mat, Matrix3f dest) {
            // Extract elements
            float m00 = mat.m00;
            float m01 = mat.m01;
            float m02 = mat.m02;

            float m10 = mat.m10;
            float m11 = mat.m11;
            float m12 = mat.m12;

            float m20 = mat.m20;
            float m21 = mat.m21;
            float m22 = mat.m22;

            // Three 2x2 minors, each used twice: once in the determinant and once as an entry of
            // the inverse. The fused multiply-add keeps one rounding per product pair.
            float cofactorA = MathUtils.fusedMultiplyAdd(m00, m11, -m01 * m10);
            float cofactorB = MathUtils.fusedMultiplyAdd(m02, m10, -m00 * m12);
            float cofactorC = MathUtils.fusedMultiplyAdd(m01, m12, -m02 * m11);

            // Determinant as cofactorA*m22 + cofactorB*m21 + cofactorC*m20. For the identity,
            // cofactorA is 1, and cofactorB and cofactorC are 0, so det is 1.
            float det = MathUtils.fusedMultiplyAdd(cofactorA, m22, MathUtils.fusedMultiplyAdd(cofactorB, m21, cofactorC * m20));

            // A singular matrix gives det 0 and an infinite invDet, so the entries come out
            // infinite or NaN; no check is made.
            float invDet = 1.0f / det;

            // Each remaining entry is the matching 2x2 cofactor scaled by invDet.
            float nm00 = MathUtils.fusedMultiplyAdd(m11, m22, -m21 * m12) * invDet;
            float nm01 = MathUtils.fusedMultiplyAdd(m21, m02, -m01 * m22) * invDet;
            float nm02 = cofactorC * invDet;

            float nm10 = MathUtils.fusedMultiplyAdd(m20, m12, -m10 * m22) * invDet;
            float nm11 = MathUtils.fusedMultiplyAdd(m00, m22, -m20 * m02) * invDet;
            float nm12 = cofactorB * invDet;

            float nm20 = MathUtils.fusedMultiplyAdd(m10, m21, -m20 * m11) * invDet;
            float nm21 = MathUtils.fusedMultiplyAdd(m20, m01, -m00 * m21) * invDet;
            float nm22 = cofactorA * invDet;

            // All writes come after all reads, which is what makes in-place inversion work.
            dest.m00 = nm00;
            dest.m01 = nm01;
            dest.m02 = nm02;
            dest.m10 = nm10;
            dest.m11 = nm11;
            dest.m12 = nm12;
            dest.m20 = nm20;
            dest.m21 = nm21;
            dest.m22 = nm22;

            return dest;
        }

        /**
         * Transforms the vector in place and returns that same vector.
         */
        public static Vector4f transform(Matrix4fc matrix4f, Vector4f vector4f) {
            return matrix4f.transform(vector4f);
        }

        /**
         * Returns a new 16-element array in JOML's column-major order.
         */
        public static float[] toArray(Matrix4f matrix) {
            return matrix.get(new float[16]);
        }


        /**
         * These getters and setters pass through to JOML's element accessors unchanged.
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

        public static void setM00(Matrix4f matrix, float val) {
            matrix.m00(val);
        }

        public static void setM01(Matrix4f matrix, float val) {
            matrix.m01(val);
        }

        public static void setM02(Matrix4f matrix, float val) {
            matrix.m02(val);
        }

        public static void setM03(Matrix4f matrix, float val) {
            matrix.m03(val);
        }

        public static void setM10(Matrix4f matrix, float val) {
            matrix.m10(val);
        }

        public static void setM11(Matrix4f matrix, float val) {
            matrix.m11(val);
        }

        public static void setM12(Matrix4f matrix, float val) {
            matrix.m12(val);
        }

        public static void setM13(Matrix4f matrix, float val) {
            matrix.m13(val);
        }

        public static void setM20(Matrix4f matrix, float val) {
            matrix.m20(val);
        }

        public static void setM21(Matrix4f matrix, float val) {
            matrix.m21(val);
        }

        public static void setM22(Matrix4f matrix, float val) {
            matrix.m22(val);
        }

        public static void setM23(Matrix4f matrix, float val) {
            matrix.m23(val);
        }

        public static void setM30(Matrix4f matrix, float val) {
            matrix.m30(val);
        }

        public static void setM31(Matrix4f matrix, float val) {
            matrix.m31(val);
        }

        public static void setM32(Matrix4f matrix, float val) {
            matrix.m32(val);
        }

        public static void setM33(Matrix4f matrix, float val) {
            matrix.m33(val);
        }
    }

    public static class MatrixBridge {
        /**
         * Runs configure and then scope, and restores nothing afterwards.
         */
        public static void runWithConfiguration(Runnable configure, Runnable scope) {
            configure.run();
            scope.run();
        }

        /**
         * Created by the first withProjection call that has a matrix, then reused by every later
         * call; the slice covers the whole buffer.
         */
        private static GpuBuffer projectionBuffer = null;
        private static GpuBufferSlice projectionBufferSlice = null;

        public static void withProjection(@Nullable Supplier<Matrix4f> configure, Runnable scope) {
            // A null supplier leaves the current projection in place and creates no buffer.
            if (configure == null) {
                // No matrix supplied, so the current projection stays in place.
                scope.run();
                return;
            }
            // The current projection type and matrix slice are saved so they can be put back after
            // scope.
            class_10366 backupSorting = RenderSystem.getProjectionType();
            GpuBufferSlice backupProjection = RenderSystem.getProjectionMatrixBuffer();

            Matrix4f projMat = null;
            if (configure != null) {
                projMat = configure.get();
            }
            if (projectionBuffer == null) {
                GpuDevice gpuDevice = RenderSystemHelper.getDevice();
                projectionBuffer = gpuDevice.createBuffer(
                        () -> "MatrixBridge Projection matrix UBO",
                        136,
                        RenderSystem.PROJECTION_MATRIX_UBO_SIZE
                );
                projectionBufferSlice = projectionBuffer.slice(0L, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
            }
            assert projMat != null;
            try (MemoryStack memoryStack = MemoryStack.stackPush()) {
                // Packs the matrix in std140 layout into stack memory sized to the projection UBO.
                // The memory is released when the try block closes.
                ByteBuffer byteBuffer = Std140Builder.onStack(memoryStack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE).putMat4f(projMat).get();
                // The upload must finish before the slice is installed, or scope would draw with
                // stale contents.
                RenderSystemHelper.getDevice().createCommandEncoder().writeToBuffer(projectionBufferSlice, byteBuffer);
            }

            // Only the matrix changes; the saved projection type is passed back unchanged.
            RenderSystem.setProjectionMatrix(
                    projectionBufferSlice,
                    backupSorting
            );
            scope.run();
            // Restore the projection that was active before
            RenderSystem.setProjectionMatrix(
                    backupProjection,
                    backupSorting
            );
        }

        /**
         * Builds a fresh perspective matrix, lets configure adjust it in place, then installs it
         * for scope.
         */
        public static void withPerspective(float fovy, float aspect, float zNear, float zFar, @Nullable Consumer<@Nullable Matrix4f> configure, Runnable scope) {
            withProjection(
                    () -> {
                        Matrix4f result = MatrixTransforms.perspective(fovy, aspect, zNear, zFar);
                        if (configure != null) {
                            configure.accept(result);
                        }
                        return result;
                    },
                    scope
            );
        }

        /**
         * Same flow as withPerspective, but starting from an orthographic matrix.
         */
        public static void withOrthographic(float left, float right, float bottom, float top, float zNear, float zFar, @Nullable Consumer<@Nullable Matrix4f> configure, Runnable scope) {
            withProjection(
                    () -> {
                        Matrix4f result = MatrixTransforms.orthographic(left, right, bottom, top, zNear, zFar);
                        if (configure != null) {
                            configure.accept(result);
                        }
                        return result;
                    },
                    scope
            );
        }
    }

    public static class MatrixTransforms {
        public static Matrix4f newIdentity() {
            return MatrixMath.newMatrix4f();
        }

        /**
         * Mutates the given matrix in place and returns nothing.
         */
        public static void rotate(@Nullable Matrix4f matrix4f, Quaternionf quaternion) {
            matrix4f.rotate(quaternion);
        }

        /**
         * Scales all three axes by the same factor; for example, 2 doubles x, y and z.
         */
        public static void uniformScale(Matrix4f matrix4f, float xyz) {
            scale(matrix4f, xyz, xyz, xyz);
        }

        public static void scale(@Nullable Matrix4f matrix4f, float x, float y, float z) {
            matrix4f.scale(x, y, z);
        }

        /**
         * Each call builds a new matrix, so callers may mutate the result freely.
         */
        public static Matrix4f orthographic(float left, float right, float bottom, float top, float zNear, float zFar) {
            return ProjectionMatrices.ortho(new Matrix4f(), left, right, bottom, top, zNear, zFar);
        }

        public static Matrix4f perspective(float fovy, float aspect, float zNear, float zFar) {
            return ProjectionMatrices.perspective(new Matrix4f(), fovy, aspect, zNear, zFar);
        }
    }
}
