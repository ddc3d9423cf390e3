/*
 * Declares one operation mapping a Matrix4f to TransformedVertices.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public interface VertexTransform {

    TransformedVertices transform(Matrix4f matrix);
}
