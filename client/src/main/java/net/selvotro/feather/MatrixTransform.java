package net.selvotro.feather;

import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * Matrix transformation scene modifications
 */
public interface MatrixTransform {
    /**
     * Multiplies a Matrix4 to the left of the existing matrix (pre-multiplication)
     * @param matrix multiply left matrix
     */
    MatrixTransform mulLeft(Matrix4fc matrix);

    /**
     * Multiplies a Matrix4 to the right of the existing matrix (post-multiplication)
     * @param matrix multiply right matrix
     */
    MatrixTransform mulRight(Matrix4fc matrix);

    /**
     * Takes the minimum and maximum corners as two separate vectors.
     */
    MatrixTransform setBounds(Vector3fc min, Vector3fc max);
}
