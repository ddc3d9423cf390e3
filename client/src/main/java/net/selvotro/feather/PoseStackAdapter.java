/*
 * Adapts the pose-stack API onto a JOML Matrix4fStack. Each transform, push, pop and identity
 * reset forwards to that stack and then drops the cached entry. method_23760 builds an entry
 * lazily, holding copies of the current matrix and its normal matrix, and returns the same entry
 * until the next change. An entry already handed out is a snapshot and does not follow later
 * transforms. Callers must fetch the entry again after changing the stack.
 */
package net.selvotro.feather;

import net.selvotro.feather.mixin.client.PoseAccessor;
import net.minecraft.class_4587;

import org.joml.Matrix3f;
import org.joml.Matrix4fStack;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

/**
 * {@link class_4587} adapter backed by a {@link Matrix4fStack}.
 */
public class PoseStackAdapter extends class_4587 {

    /**
     * Snapshot of the current top. Null means it must be rebuilt on the next method_23760 call.
     */
    private class_4665 cachedEntry;
    /**
     * Refilled from the current matrix each time an entry is built.
     */
    private Matrix3f normalMatrix = new Matrix3f();
    private final Matrix4fStack matrixStack;

    public PoseStackAdapter(
            Matrix4fStack matrixStack
    ){
        this.matrixStack = matrixStack;
    }

    @Override
    public void method_46416(float x, float y, float z) {
        this.matrixStack.translate(x, y, z);
        this.cachedEntry = null;
    }

    @Override
    public void method_22904(double x, double y, double z) {
        this.matrixStack.translate((float) x, (float) y, (float) z);
        this.cachedEntry = null;
    }

    @Override
    public void method_22905(float x, float y, float z) {
        this.matrixStack.scale(x, y, z);
        this.cachedEntry = null;
    }

    @Override
    public void method_34425(Matrix4fc matrix) {
        this.matrixStack.mul(matrix);
        this.cachedEntry = null;
    }

    @Override
    public void method_22907(Quaternionfc quaternion) {
        this.matrixStack.rotate(quaternion);
        this.cachedEntry = null;
    }

    public void method_49278(Quaternionfc quaternion, float f, float g, float h) {
        // Rotates about the point (f, g, h) rather than the origin.
        this.matrixStack.rotateAround(
                quaternion,
                f,
                g,
                h
        );
        this.cachedEntry = null;
    }

    @Override
    public void method_22903() {
        this.matrixStack.pushMatrix();
        this.cachedEntry = null;
    }

    @Override
    public void method_22909() {
        this.matrixStack.popMatrix();
        this.cachedEntry = null;
    }

    @Override
    public class_4587.class_4665 method_23760() {
        if (this.cachedEntry == null) {
            // Copies the stack's current matrix into the entry's pose. Then the normal matrix is
            // computed into the reused normalMatrix and copied, so that shared Matrix3f is never
            // handed out.
            this.cachedEntry = new class_4665();
            PoseAccessor acc = (PoseAccessor) (Object) this.cachedEntry;
            acc.feather$pose().set(this.matrixStack);
            this.matrixStack.normal(this.normalMatrix);
            acc.feather$normal().set(this.normalMatrix);
        }

        return this.cachedEntry;
    }

    @Override
    public void method_34426() {
        // Resets only the current top matrix; pushed levels below keep their values.
        this.matrixStack.identity();
        this.cachedEntry = null;
    }
}
