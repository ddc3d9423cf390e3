/*
 * Single-method contract mapping a Matrix4f to a BoundingBox2.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public interface MatrixTransform2 {

    BoundingBox2 transform(Matrix4f matrix);
}
