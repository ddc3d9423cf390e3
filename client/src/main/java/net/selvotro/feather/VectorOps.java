package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Thin static wrappers over JOML. subtract, setWToOne and normalize change their argument in
 * place. Only copy allocates a new vector.
 */
public class VectorOps {
  /**
   * Subtracts vector v2 from vector v1, storing the result in v1.
   *
   * @param v1 The first vector (minuend), modified in place
   * @param v2 The second vector (subtrahend)
   * @return v1, holding v1 - v2
   */
  public static Vector4f subtract(Vector4f v1, Vector4f v2) {
    return v1.sub(v2);
  }

  /**
   * Creates a copy of the given vector.
   *
   * @param v The vector to copy
   * @return A new Vector4f instance with the same components as the input vector
   */
  public static Vector4f copy(Vector4f v) {
    return new Vector4f(v);
  }

  /**
   * Calculates the length of the vector.
   *
   * @param v The vector to calculate the length of
   * @return The length of this vector
   */
  public static float length(Vector4f v) {
    return v.length();
  }

  /**
   * Sets the W component of the vector to 1.
   *
   * @param v The vector to modify
   */
  public static void setWToOne(Vector4f v) {
    // Only w changes; x, y and z keep their values.
    v.w = 1.0f;
  }

  /**
   * Normalizes the given vector to unit length.
   *
   * @param v The vector to normalize
   * @return The same vector instance with unit length after normalization
   */
  public static Vector3f normalize(Vector3f v) {
    // A zero-length vector yields NaN components.
    return v.normalize();
  }
}
