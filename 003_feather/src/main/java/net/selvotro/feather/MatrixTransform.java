/*
 * Declares a single operation that derives a Box from a model-view matrix.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public interface MatrixTransform {
    Box transform(Matrix4f modelView);
}
