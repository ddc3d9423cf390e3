/*
 * Write side of a vertex, taking its U and V texture coordinates.
 */
package net.selvotro.feather;

public interface VertexSink {
    void setU(float u);

    void setV(float v);
}
