package net.selvotro.feather;

import org.joml.Matrix4f;

/** Interface for objects that can be projected into 2D space. */
public interface ProjectionSource {

  /**
   * Projects this object into 2D space using the given projection matrix.
   *
   * @param projectionMatrix The projection matrix to use
   * @return The bounding box of the projected object
   */
  BoundingBox2 project(Matrix4f projectionMatrix);
}
