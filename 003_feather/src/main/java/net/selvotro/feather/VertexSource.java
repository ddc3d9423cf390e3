package net.selvotro.feather;

import java.nio.FloatBuffer;

/**
 * Texture coordinates, plus a write into a float buffer that returns the resulting Vertex.
 */
public interface VertexSource {
    float getU();

    float getV();

    Vertex writeTo(FloatBuffer buffer);
}
