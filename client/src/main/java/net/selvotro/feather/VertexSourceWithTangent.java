/*
 * Adds a tangent W read on top of full normal reads.
 */
package net.selvotro.feather;

public interface VertexSourceWithTangent extends VertexSourceWithDepth {
    float getTangentW();
}
