/*
 * Collects static helpers around JOML matrices and the game's render state. Matrices and
 * MatrixMath are mostly thin wrappers that mutate and return their first argument. They also hold
 * a hand-written 3x3 inverse and a max-element normalization that uses one static scratch array.
 * ProjectionBridge runs a callback under a temporary model-view or projection. withPerspective and
 * withOrtho build a fresh matrix and defer to withProjection, which writes it into one lazily
 * created uniform buffer and restores the previous projection afterward, including for nested
 * calls.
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

    public static class Matrices {

        /**
         * Returns a new identity matrix on each call, since a fresh JOML Matrix4f starts as
         * identity.
         */
        public static Matrix4f identity() {
            return MatrixMath.newMatrix4();
        }

        public static void rotate(@Nullable Matrix4f matrix, Quaternionf quaternionf) {
            matrix.rotate(quaternionf);
        }

        public static void uniformScale(Matrix4f matrix, float scale) {
            scale(matrix, scale, scale, scale);
        }

        public static void scale(@Nullable Matrix4f matrix, float x, float y, float z) {
            matrix.scale(x, y, z);
        }

        /**
         * Both projection builders return a new matrix, so callers may modify the result without
         * touching shared state.
         */
        public static Matrix4f ortho(float l, float r, float b, float t, float n, float f) {
            return new Matrix4f().ortho(l, r, b, t, n, f);
        }

        public static Matrix4f perspective(float fovy, float aspect, float n, float f) {
            return new Matrix4f().setPerspective(fovy, aspect, n, f);
        }
    }

    public static class MatrixMath {
        private static final FloatBuffer floatScratch = FloatBuffer.allocate(16);
        /**
         * Shared by every call of normalizeMatrix3, which uses only the first 9 slots; each call
         * overwrites the previous call's values.
         */
        private static final float[] scratchArray = new float[16];

        public static void setIdentity(Matrix4f matrix) {
            matrix.identity();
        }

        public static Matrix4f copyMatrix4(Matrix4f target, Matrix4f source) {
            target.set(source);
            return target;
        }

        public static Matrix3f copyMatrix3(Matrix3f target, Matrix3f source) {
            target.set(source);
            return target;
        }

        public static Matrix4f newMatrix4() {
            return new Matrix4f();
        }

        public static Matrix3f newMatrix3() {
            return new Matrix3f();
        }

        /**
         * JOML mul turns left into left * right in place and returns it, so the caller's matrix is
         * modified.
         */
        public static Matrix4f multiply(Matrix4f left, Matrix4f right) {
            return left.mul(right);
        }

        /**
         * Transforms the vector in place and returns that same vector.
         */
        public static Vector3f transformVector(Matrix3f matrix, Vector3f vector) {
            return transformVectorInto(matrix, vector, vector);
        }

        public static Vector3f transformVectorInto(Matrix3f matrix, Vector3f vector, Vector3f dest) {
            return matrix.transform(vector, dest);
        }

        /**
         * Divides all nine elements by the largest one. The search starts from 0, so only a
         * positive element can set the divisor. Example: diagonal 2, 4, 1 becomes 0.5, 1, 0.25. If
         * no element is positive, the divisor stays 0 and every result becomes infinite or NaN.
         */
        public static Matrix3f normalizeMatrix3(Matrix3f input, Matrix3f output) {
            // JOML writes the 3x3 in column-major order and output.set reads it back in the same
            // order, so the layout is preserved.
            input.get(scratchArray);

            float maxValue = 0.0F;
            for (int i = 0; i < 9; i++) {
                float val = scratchArray[i];
                if (val > maxValue) maxValue = val;
            }

            for (int i = 0; i < 9; i++) {
                float val = scratchArray[i] / maxValue;
                scratchArray[i] = val;
            }

            output.set(scratchArray);
            return output;
        }

        public static Matrix3f invertMatrix3(Matrix3f input, Matrix3f output) {
            // Inverts by the adjugate. All nine inputs are read into locals first, so input and
            // output may be the same object.
            float a = input.m00;
            float b = input.m01;
            float c = input.m02;
            float d = input.m10;
            float e = input.m11;
            float f = input.m12;
            float g = input.m20;
            float h = input.m21;
            float i = input.m22;

            // Each fusedMultiplyAdd(x, y, z) is used as x * y + z. These three 2x2 minors serve
            // both in the determinant and directly as output m02, m12 and m22.
            float ae_bd = MathUtils.fusedMultiplyAdd(a, e, -b * d);
            float cd_af = MathUtils.fusedMultiplyAdd(c, d, -a * f);
            float bf_ce = MathUtils.fusedMultiplyAdd(b, f, -c * e);

            // The determinant is ae_bd * i + cd_af * h + bf_ce * g. Example: diagonal 2, 3, 4
            // gives 24, so the output diagonal is 12/24, 8/24 and 6/24, that is 0.5, 1/3 and 0.25.
            // A singular input gives a determinant of 0 and infinite or NaN entries, with no error
            // raised.
            float inv_det = 1.0F / MathUtils.fusedMultiplyAdd(ae_bd, i, MathUtils.fusedMultiplyAdd(cd_af, h, bf_ce * g));

            output.m00 = MathUtils.fusedMultiplyAdd(e, i, -h * f) * inv_det;
            output.m01 = MathUtils.fusedMultiplyAdd(h, c, -b * i) * inv_det;
            output.m02 = bf_ce * inv_det;
            output.m10 = MathUtils.fusedMultiplyAdd(g, f, -d * i) * inv_det;
            output.m11 = MathUtils.fusedMultiplyAdd(a, i, -g * c) * inv_det;
            output.m12 = cd_af * inv_det;
            output.m20 = MathUtils.fusedMultiplyAdd(d, h, -g * e) * inv_det;
            output.m21 = MathUtils.fusedMultiplyAdd(g, b, -a * h) * inv_det;
            output.m22 = ae_bd * inv_det;

            return output;
        }

        public static Vector4f transformVector4(Matrix4f matrix4, Vector4f vector4) {
            return matrix4.transform(vector4);
        }

        /**
         * Returns a new 16-element array in JOML's column-major order.
         */
        public static float[] toArray(Matrix4f matrix4) {
            return matrix4.get(new float[16]);
        }

        /**
         * In these accessors, as in JOML, the first digit is the column and the second the row, so
         * getM30 reads the x translation of an affine matrix.
         */
        public static float getM00(Matrix4f matrix4) {
            return matrix4.m00();
        }

        public static float getM01(Matrix4f matrix4) {
            return matrix4.m01();
        }

        public static float getM02(Matrix4f matrix4) {
            return matrix4.m02();
        }

        public static float getM03(Matrix4f matrix4) {
            return matrix4.m03();
        }

        public static float getM10(Matrix4f matrix4) {
            return matrix4.m10();
        }

        public static float getM11(Matrix4f matrix4) {
            return matrix4.m11();
        }

        public static float getM12(Matrix4f matrix4) {
            return matrix4.m12();
        }

        public static float getM13(Matrix4f matrix4) {
            return matrix4.m13();
        }

        public static float getM20(Matrix4f matrix4) {
            return matrix4.m20();
        }

        public static float getM21(Matrix4f matrix4) {
            return matrix4.m21();
        }

        public static float getM22(Matrix4f matrix4) {
            return matrix4.m22();
        }

        public static float getM23(Matrix4f matrix4) {
            return matrix4.m23();
        }

        public static float getM30(Matrix4f matrix4) {
            return matrix4.m30();
        }

        public static float getM31(Matrix4f matrix4) {
            return matrix4.m31();
        }

        public static float getM32(Matrix4f matrix4) {
            return matrix4.m32();
        }

        public static float getM33(Matrix4f matrix4) {
            return matrix4.m33();
        }

        /**
         * Each setter writes one element in place, using the same column-then-row naming.
         */
        public static void setM00(Matrix4f matrix4, float m00) {
            matrix4.m00(m00);
        }

        public static void setM01(Matrix4f matrix4, float m01) {
            matrix4.m01(m01);
        }

        public static void setM02(Matrix4f matrix4, float m02) {
            matrix4.m02(m02);
        }

        public static void setM03(Matrix4f matrix4, float m03) {
            matrix4.m03(m03);
        }

        public static void setM10(Matrix4f matrix4, float m10) {
            matrix4.m10(m10);
        }

        public static void setM11(Matrix4f matrix4, float m11) {
            matrix4.m11(m11);
        }

        public static void setM12(Matrix4f matrix4, float m12) {
            matrix4.m12(m12);
        }

        public static void setM13(Matrix4f matrix4, float m13) {
            matrix4.m13(m13);
        }

        public static void setM20(Matrix4f matrix4, float m20) {
            matrix4.m20(m20);
        }

        public static void setM21(Matrix4f matrix4, float m21) {
            matrix4.m21(m21);
        }

        public static void setM22(Matrix4f matrix4, float m22) {
            matrix4.m22(m22);
        }

        public static void setM23(Matrix4f matrix4, float m23) {
            matrix4.m23(m23);
        }

        public static void setM30(Matrix4f matrix4, float m30) {
            matrix4.m30(m30);
        }

        public static void setM31(Matrix4f matrix4, float m31) {
            matrix4.m31(m31);
        }

        public static void setM32(Matrix4f matrix4, float m32) {
            matrix4.m32(m32);
        }

        public static void setM33(Matrix4f matrix4, float m33) {
            matrix4.m33(m33);
        }
    }

    public static class ProjectionBridge {
        /**
         * Pushes onto the model-view stack and lets setupMatrix alter it, then runs action with a
         * fresh pose stack. The three pops undo the pushes in reverse order, so each pop pairs
         * with its push.
         */
        public static void withModelView(Runnable setupMatrix, Runnable action) {
            ErrorGuard.pushMatrixStack(RenderSystem.getModelViewStack());
            ErrorGuard.pushMatrix();
            setupMatrix.run();
            ErrorGuard.pushPoseStack(new class_4587());
            action.run();
            ErrorGuard.popPoseStack();
            ErrorGuard.popMatrix();
            ErrorGuard.popPoseStack();
        }

        /**
         * One GPU buffer and slice are created on first use and reused by every withProjection
         * call. currentProjection remembers which matrix is in that buffer, so a nested call can
         * put the outer one back.
         */
        private static GpuBuffer projectionBuffer = null;
        private static GpuBufferSlice projectionSlice = null;
        private static Matrix4f currentProjection = null;

        public static void withProjection(@Nullable Supplier<Matrix4f> projSupplier, Runnable action) {
            // The previous projection type, buffer slice and matrix are captured before anything
            // changes so they can be restored after action.
            class_10366 previousProjectionType = RenderSystem.getProjectionType();
            GpuBufferSlice previousProjection = RenderSystem.getProjectionMatrixBuffer();
            Matrix4f previousMatrix = currentProjection;
            Matrix4f projMatrix = null;
            if (projSupplier != null) {
                projMatrix = projSupplier.get();
            }
            if (projectionBuffer == null) {
                projectionBuffer = RenderSystem.getDevice().createBuffer(() -> "MatrixBridge Projection matrix UBO", 136, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
                projectionSlice = projectionBuffer.slice(0L, RenderSystem.PROJECTION_MATRIX_UBO_SIZE);
            }
            assert projMatrix != null;
            // The matrix is laid out by std140 rules in stack memory, which is released when the
            // try block ends, after the buffer write has been issued.
            try (MemoryStack stack = MemoryStack.stackPush()) {
                ByteBuffer buffer = Std140Builder.onStack(stack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE).putMat4f(projMatrix).get();
                RenderSystem.getDevice().createCommandEncoder().writeToBuffer(projectionSlice, buffer);
            }
            // The projection type is kept as it was; only the matrix changes.
            RenderSystem.setProjectionMatrix(projectionSlice, previousProjectionType);
            currentProjection = projMatrix;

            action.run();
            // Only a nested call finds the shared slice already active, and in that case the outer
            // call's matrix was overwritten by this one, so it is written back. Example: an outer
            // call with A and an inner call with B leave B in the buffer after the inner action,
            // and this branch restores A before the outer action continues.
            if (previousProjection == projectionSlice && previousMatrix != null) {
                try (MemoryStack stack = MemoryStack.stackPush()) {
                    ByteBuffer buffer = Std140Builder.onStack(stack, RenderSystem.PROJECTION_MATRIX_UBO_SIZE).putMat4f(previousMatrix).get();
                    RenderSystem.getDevice().createCommandEncoder().writeToBuffer(projectionSlice, buffer);
                }
            }
            currentProjection = previousMatrix;
            RenderSystem.setProjectionMatrix(previousProjection, previousProjectionType);
        }

        /**
         * Builds a new perspective matrix when withProjection asks for it and lets modifier change
         * it in place before it is uploaded.
         */
        public static void withPerspective(float fov, float aspect, float nearPlane, float farPlane, @Nullable Consumer<@Nullable Matrix4f> modifier, Runnable action) {
            withProjection(() -> {
                Matrix4f mat = Matrices.perspective(fov, aspect, nearPlane, farPlane);
                if (modifier != null) {
                    modifier.accept(mat);
                }
                return mat;
            }, action);
        }

        /**
         * Works like withPerspective but with an orthographic matrix.
         */
        public static void withOrtho(float left, float right, float bottom, float top, float nearPlane, float farPlane, @Nullable Consumer<@Nullable Matrix4f> modifier, Runnable action) {
            withProjection(() -> {
                Matrix4f mat = Matrices.ortho(left, right, bottom, top, nearPlane, farPlane);
                if (modifier != null) {
                    modifier.accept(mat);
                }
                return mat;
            }, action);
        }
    }
}
