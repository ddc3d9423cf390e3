/*
 * Accessor exposing a projection matrix through one prefixed getter.
 */
package net.selvotro.feather;

import org.joml.Matrix4f;

public interface ProjectionMatrixAccessor {
    Matrix4f feather$getProjectionMatrix();
}
