/*
 * Lets code that calls class_4587 pose methods draw through a class_332 whose matrix stack is a
 * 3x2 matrix. Translation, scale, rotation and push/pop go to that stack in x and y. The z part,
 * which a 3x2 matrix cannot hold, is kept in a parallel stack of floats pushed and popped in step.
 * method_23760 builds a 4x4 pose from both stacks on demand and caches it until the next change.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.Stack;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.selvotro.feather.mixin.client.PoseAccessor;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.apache.commons.lang3.mutable.MutableFloat;
import org.jetbrains.annotations.NotNull;
import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public class GuiPoseStack extends class_4587 {

    private final class_332 drawContext;
    private class_4665 cachedPose;
    /**
     * Holds one z value per push level, starting at 0; translations add to the top entry and
     * scales multiply it.
     */
    private final Stack<MutableFloat> scaleStack = new ObjectArrayList<>();

    public GuiPoseStack(final class_332 drawContext) {
        this.drawContext = drawContext;
        this.scaleStack.push(new MutableFloat(0));
    }

    public class_332 getDrawContext() {
        return this.drawContext;
    }

    @Override
    public void method_46416(final float deltaX, final float deltaY, final float deltaZ) {
        this.drawContext.method_51448().translate(deltaX, deltaY);
        // peek(0) is the top entry. For example, translating z by 5 and then scaling z by 2 leaves
        // 10.
        this.scaleStack.peek(0).add(deltaZ);
        this.cachedPose = null;
    }

    @Override
    public void method_22904(final double tx, final double ty, final double tz) {
        this.drawContext.method_51448().translate((float) tx, (float) ty);
        this.scaleStack.peek(0).add(tz);
        this.cachedPose = null;
    }

    @Override
    public void method_22905(final float scaleX, final float scaleY, final float scaleZ) {
        this.drawContext.method_51448().scale(scaleX, scaleY);
        MutableFloat mutableFloat = this.scaleStack.peek(0);
        mutableFloat.setValue(mutableFloat.floatValue() * scaleZ);
        this.cachedPose = null;
    }

    @Override
    public void method_34425(final @NotNull Matrix4fc pose) {
        this.cachedPose = null;
        // Only the 2D affine part of the 4x4 is kept: the upper-left 2x2 plus the x and y
        // translation from m30 and m31.
        Matrix3x2fc matrix = new Matrix3x2f(pose.m00(), pose.m01(), pose.m10(), pose.m11(), pose.m30(), pose.m31());
        this.drawContext.method_51448().mul(matrix);

        MutableFloat scaleFactor = this.scaleStack.top();
        // z is carried through the z row: a top value of 3 with m22 = 2 and m32 = 1 becomes 3 × 2
        // + 1 = 7.
        scaleFactor.setValue(scaleFactor.getValue() * pose.m22() + pose.m32());
    }

    @Override
    public void method_22907(final @NotNull Quaternionfc quaternion) {
        this.cachedPose = null;

        final Vector3f eulerAnglesXYZ = quaternion.getEulerAnglesXYZ(new Vector3f());
        // Only the rotation about z is applied; the x and y angles from the quaternion are
        // dropped.
        Matrix3x2fc matrix = new Matrix3x2f().rotation(eulerAnglesXYZ.z);
        this.drawContext.method_51448().mul(matrix);
    }

    public void method_49278(final @NotNull Quaternionfc quaternion, final float x, final float y, final float z) {
        this.cachedPose = null;
        Assert.assertThat(false, "FGuiGraphicsStack", "Unsupported"); // Currently unsupported
    }

    @Override
    public void method_22903() {
        this.cachedPose = null;
        this.drawContext.method_51448().pushMatrix();
        // The new z entry starts as a copy of the current one, so a pop restores the earlier
        // value.
        this.scaleStack.push(new MutableFloat(this.scaleStack.top().floatValue()));
    }

    @Override
    public void method_22909() {
        this.cachedPose = null;
        this.drawContext.method_51448().popMatrix();
        this.scaleStack.pop();
    }

    @Override
    public @NotNull class_4665 method_23760() {
        // Every mutating method sets cachedPose to null, so a rebuild happens only after a change.
        if (this.cachedPose == null) {
            cachedPose = new class_4665();
            ((PoseAccessor) (Object) cachedPose).feather$pose().set(buildPoseMatrix());
        }

        return this.cachedPose;
    }

    @Override
    public void method_34426() {
        this.cachedPose = null;
        this.drawContext.method_51448().identity();
        // Resets the top level of both stacks, to the identity matrix and z 0, without popping.
        this.scaleStack.top().setValue(0);
    }

    private Matrix4f buildPoseMatrix() {
        final Matrix3x2fc pose = this.drawContext.method_51448();
        // The arguments are column-major: the 2D translation lands in m30 and m31 and the tracked
        // z in m32, with the z scale fixed at 1.
        return new Matrix4f(pose.m00(), pose.m01(), 0, 0, pose.m10(), pose.m11(), 0, 0, 0, 0, 1, 0, pose.m20(), pose.m21(), this.scaleStack.top().floatValue(), 1);
    }
}
