package gg.telvavio.renderer.matrix;

import org.joml.Matrix3f;
import org.joml.Matrix3fc;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

/**
 * A mutable pose that owns its matrices. A new pose is the identity; the normal matrix follows
 * every change made through this class.
 */
public class FWorldPose implements IWorldPose {
    private final Matrix4f pose;
    private final Matrix3f normal;

    public FWorldPose() {
        this.pose = new Matrix4f();
        this.normal = new Matrix3f();
    }

    /**
     * Copies both matrices, so later changes to the arguments do not move this pose.
     */
    public FWorldPose(Matrix4fc pose, Matrix3fc normal) {
        this.pose = new Matrix4f(pose);
        this.normal = new Matrix3f(normal);
    }

    @Override
    public Matrix4f pose() {
        return this.pose;
    }

    @Override
    public Matrix3f normal() {
        return this.normal;
    }

    public void set(IWorldPose source) {
        this.pose.set(source.pose());
        this.normal.set(source.normal());
    }

    public void setIdentity() {
        this.pose.identity();
        this.normal.identity();
    }

    /**
     * A translation leaves normals unchanged.
     */
    public void translate(float x, float y, float z) {
        this.pose.translate(x, y, z);
    }

    public void rotate(Quaternionfc rotation) {
        this.pose.rotate(rotation);
        this.normal.rotate(rotation);
    }

    /**
     * Rotates by the angle in radians about the axis (x, y, z).
     */
    public void rotate(float angle, float x, float y, float z) {
        this.pose.rotate(angle, x, y, z);
        this.normal.rotate(angle, x, y, z);
    }

    /**
     * Normals take the inverse scale. A uniform scale only keeps or flips their direction, and a
     * zero factor leaves the normal matrix as it was.
     */
    public void scale(float x, float y, float z) {
        this.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) {
                this.normal.scale(-1.0F);
            }
        } else if (x != 0.0F && y != 0.0F && z != 0.0F) {
            this.normal.scale(1.0F / x, 1.0F / y, 1.0F / z);
        }
    }

    /**
     * Multiplies the pose by the matrix and derives the normal matrix again from the result.
     */
    public void mulPose(Matrix4fc matrix) {
        this.pose.mul(matrix);
        if ((matrix.properties() & Matrix4fc.PROPERTY_TRANSLATION) != 0) {
            return;
        }
        Matrix3f linear = this.pose.get3x3(new Matrix3f());
        if (Math.abs(linear.determinant()) > 1.0E-12F) {
            this.normal.set(linear.invert().transpose());
        }
    }
}
