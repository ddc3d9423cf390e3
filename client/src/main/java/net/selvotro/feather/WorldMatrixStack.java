/*
 * Adapts a vanilla pose stack to the IWorldMatrixStack interface. Each push, pop, transform and
 * query is forwarded to the wrapped stack, so both views share one matrix state. of obtains the
 * instance attached to a pose stack, and asVanilla returns the wrapped stack.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixScope;
import gg.telvavio.renderer.matrix.IWorldMatrixStack;
import gg.telvavio.renderer.matrix.IWorldPose;

import net.minecraft.class_4587;

import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;

public abstract class WorldMatrixStack implements IWorldMatrixStack
{
    private final class_4587 poseStack;
    /**
     * Scratch quaternion reused by the axis-angle rotate, so each call overwrites it.
     */
    private final Quaternionf rotation = new Quaternionf();

    public WorldMatrixStack(final class_4587 poseStack) {
        this.poseStack = poseStack;
    }

    /**
     * Returns the world matrix stack attached to the given vanilla pose stack.
     */
    public static WorldMatrixStack of(final class_4587 pose) {
        // The pose stack must implement WorldMatrixHolder, or this cast throws ClassCastException.
        return ((WorldMatrixHolder) pose).feather$asWorldStack();
    }

    @Override
    public IMatrixScope pushScope() {
        this.pushMatrix();
        // Closing the returned scope pops the matrix pushed here, so each scope must be closed
        // exactly once.
        return this::popMatrix;
    }

    @Override
    public void pushMatrix() {
        this.poseStack.method_22903();
    }

    @Override
    public void popMatrix() {
        this.poseStack.method_22909();
    }

    @Override
    public void translate(final float x, final float y, final float z) {
        this.poseStack.method_46416(x, y, z);
    }

    @Override
    public void rotate(final float angle, final float x, final float y, final float z) {
        // The angle is in radians, as fromAxisAngleRad takes it.
        this.rotate(this.rotation.fromAxisAngleRad(x, y, z, angle));
    }

    @Override
    public void scale(final float x, final float y, final float z) {
        this.poseStack.method_22905(x, y, z);
    }

    @Override
    public void multiply(final Matrix4fc matrix) {
        // This cast requires the concrete JOML Matrix4f, and the one below requires Quaternionf;
        // other implementations throw ClassCastException.
        this.poseStack.method_34425((Matrix4f) matrix);
    }

    @Override
    public void rotate(final Quaternionfc quaternion) {
        this.poseStack.method_22907((Quaternionf) quaternion);
    }

    @Override
    public void setIdentity() {
        this.poseStack.method_34426();
    }

    @Override
    public void set(final IWorldPose source) {
        // Resetting to identity before multiplying makes the top matrix equal to the source pose
        // instead of combining with it.
        this.poseStack.method_34426();
        this.poseStack.method_34425((Matrix4f) source.pose());
    }

    @Override
    public Matrix4f last() {
        return this.poseStack.method_23760().method_23761();
    }

    @Override
    public IWorldPose lastPose() {
        // Wraps the current top entry; its accessors read through that entry rather than through a
        // stored matrix.
        return new PoseSnapshot(this.poseStack.method_23760());
    }

    static final class PoseSnapshot implements IWorldPose
    {
        private final class_4587.class_4665 pose;

        PoseSnapshot(final class_4587.class_4665 pose) {
            this.pose = pose;
        }

        @Override
        public Matrix4fc pose() {
            return this.pose.method_23761();
        }

        @Override
        public Matrix3fc normal() {
            return this.pose.method_23762();
        }
    }

    @Override
    public Vector3f transformPosition(final float x, final float y, final float z) {
        // Applies the full top matrix, translation included, and returns a new vector on each
        // call.
        return this.poseStack.method_23760().method_23761().transformPosition(x, y, z, new Vector3f());
    }

    public class_4587 asVanilla() {
        return this.poseStack;
    }
}
