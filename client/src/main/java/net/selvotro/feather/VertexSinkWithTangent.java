/*
 * Adds tangent output: the X part alone, or four parts including W.
 */
package net.selvotro.feather;

public interface VertexSinkWithTangent extends VertexSinkWithNormal {
    void setTangentX(float x);

    void setTangent(float x, float y, float z, float w);
}
