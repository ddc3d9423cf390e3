package net.selvotro.feather;

import java.nio.FloatBuffer;

/**
 * Texture coordinates, plus a write into a float buffer that returns the resulting Vector.
 */
public interface VertexSource {
    float getU();

    float getV();

    Vector writeTo(FloatBuffer buffer);
}
