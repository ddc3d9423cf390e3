/*
 * Adds a normal's Z read to the X and Y reads.
 */
package net.selvotro.feather;

public interface VertexSourceWithDepth extends VertexSourceWithNormal {
    float getNormalZ();
}
