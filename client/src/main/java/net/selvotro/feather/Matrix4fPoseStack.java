/*
 * Adapts a JOML Matrix4fStack to the class_4587 interface. The transform, multiply, push, pop and
 * identity overrides forward to the stack and drop the cached pose. method_23760 rebuilds a
 * class_4665 on demand by copying the current matrix and its normal matrix into it through the
 * accessor. It then returns that same object until the next change. Changes made to the
 * Matrix4fStack directly, not through this class, do not clear the cache.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.PoseAccessor;
import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class Matrix4fPoseStack
        extends class_4587 {

    private class_4587.class_4665 cachedPose;
    /**
     * Scratch matrix reused for every rebuild; its values are copied into the pose, so the pose
     * does not share it.
     */
    private Matrix3f normalMatrix = new Matrix3f();

    private final Matrix4fStack matrixStack;

    public Matrix4fPoseStack(Matrix4fStack matrixStack)
    {
        this.matrixStack = matrixStack;
    }

    @Override
    public void method_46416(float x, float y, float z) {
        this.matrixStack.translate(x, y, z);
        // Every mutation drops the cached pose so the next method_23760 reflects the new matrix.
        this.cachedPose = null;
    }

    @Override
    public void method_22904(double x, double y, double z) {
        this.matrixStack.translate((float)x, (float)y, (float)z);
        this.cachedPose = null;
    }

    @Override
    public void method_22905(float x, float y, float z) {
        this.matrixStack.scale(x, y, z);
        this.cachedPose = null;
    }

    @Override
    public void method_34425(Matrix4fc matrix) {
        this.matrixStack.mul(matrix);
        this.cachedPose = null;
    }

    @Override
    public void method_22907(Quaternionfc quaternion) {
        this.matrixStack.rotate(quaternion);
        this.cachedPose = null;
    }

    public void method_49278(Quaternionfc quaternion, float originX, float originY, float originZ) {
        this.matrixStack.rotateAround(quaternion, originX, originY, originZ);
        this.cachedPose = null;
    }

    @Override
    public void method_22903() {
        this.matrixStack.pushMatrix();
        this.cachedPose = null;
    }

    @Override
    public void method_22909() {
        this.matrixStack.popMatrix();
        this.cachedPose = null;
    }

    @Override
    public class_4587.class_4665 method_23760() {
        if (this.cachedPose == null) {
            this.cachedPose = new class_4587.class_4665();
            PoseAccessor acc = (PoseAccessor) (Object) this.cachedPose;
            acc.feather$pose().set(this.matrixStack);
            // JOML's normal writes the inverse transpose of the upper 3x3, which is correct for
            // lighting even under non-uniform scale.
            this.matrixStack.normal(this.normalMatrix);
            acc.feather$normal().set(this.normalMatrix);
        }

        return this.cachedPose;
    }

    @Override
    public void method_34426() {
        // Only the current matrix becomes identity; matrices saved by earlier pushes stay on the
        // stack.
        this.matrixStack.identity();
        this.cachedPose = null;
    }
}
