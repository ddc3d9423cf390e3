/*
 * Thin wrappers over JOML vectors. subtract, normalize and setWToOne change the vector passed in,
 * the first two returning it as JOML's sub and normalize do; copy returns a new vector.
 */
package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class VectorUtils {

    public static Vector4f subtract(Vector4f vector4f, Vector4f other) {
      return vector4f.sub(other);
    }

    public static Vector4f copy(Vector4f vector4f) {
      return new Vector4f(vector4f);
    }

    public static float length(Vector4f vector4f) {
      return vector4f.length();
    }

    public static void setWToOne(Vector4f vector4f) {
      vector4f.w = 1.0f;
    }

    public static Vector3f normalize(Vector3f vector3f) {
        return vector3f.normalize();
    }

}
