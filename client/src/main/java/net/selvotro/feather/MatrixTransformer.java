/*
 * A single-method interface that derives a Box from a Matrix4f.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public interface MatrixTransformer {
    Box toTransform(Matrix4f matrix);
}
