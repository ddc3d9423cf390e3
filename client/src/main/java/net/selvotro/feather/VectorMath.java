package net.selvotro.feather;

import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Small helpers for JOML vector operations
 */
public class VectorMath {

    /**
     * Subtracts vector b from a, storing the result in a.
     *
     * @return vector a, mutated
     */
    public static Vector4f subtract(Vector4f a, Vector4f b) {
        // JOML's sub writes into a. Copy first if the original value is still needed.
        return a.sub(b);
    }

    /**
     * Makes a copy of a vector
     *
     * @return the copied vector
     */
    public static Vector4f copy(Vector4f what) {
        return new Vector4f(what);
    }

    /**
     * Returns the length of a vector
     *
     * @param what the vector of which to obtain length
     */
    public static float length(Vector4f what) {
        return what.length();
    }

    /**
     * Sets the W component in this vector to 1
     */
    public static void setWToOne(Vector4f target) {
        // Changes only w and leaves x, y and z as they are.
        target.w = 1F;
    }

    /**
     * Normalizes a vector in place and returns it
     */
    public static Vector3f normalized(Vector3f vec) {
        // Mutates vec. A zero-length vector gives NaN components, because JOML divides by its
        // length.
        return vec.normalize();
    }

}
