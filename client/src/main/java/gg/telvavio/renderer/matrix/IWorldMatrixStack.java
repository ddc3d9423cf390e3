package gg.telvavio.renderer.matrix;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

/**
 * A three-dimensional matrix stack whose entries carry a pose and its normal matrix.
 */
public interface IWorldMatrixStack extends IMatrixStack {

    void translate(float x, float y, float z);

    /**
     * Rotates by the angle in radians about the axis (x, y, z).
     */
    void rotate(float angle, float x, float y, float z);

    void rotate(Quaternionfc quaternion);

    void scale(float x, float y, float z);

    void multiply(Matrix4fc matrix);

    /**
     * Replaces the top entry with the given pose.
     */
    void set(IWorldPose pose);

    /**
     * The live pose matrix of the top entry.
     */
    Matrix4f last();

    IWorldPose lastPose();
}
