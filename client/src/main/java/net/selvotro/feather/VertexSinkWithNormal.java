/*
 * Adds normal output: the X part alone, or all three parts.
 */
package net.selvotro.feather;

public interface VertexSinkWithNormal extends VertexSink {
    void setNormalX(float x);

    void setNormal(float x, float y, float z);
}
