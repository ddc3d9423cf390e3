/*
 * Static wrappers over JOML vector calls, where subtract and normalize change and return their own
 * argument and only copy allocates a new vector.
 */
package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector4f;

public class VectorMath {
    public static Vector4f subtract(Vector4f vector, Vector4f other) {
        // Example: subtract(a, b) leaves a holding a minus b and returns that same a.
        return vector.sub(other);
    }

    public static Vector4f copy(Vector4f vector) {
        return new Vector4f(vector);
    }

    public static float length(Vector4f vector) {
        return vector.length();
    }

    public static void setWToOne(Vector4f vector) {
        vector.w = 1.0f;
    }

    public static Vector3f normalize(Vector3f vector) {
        return vector.normalize();
    }
}
