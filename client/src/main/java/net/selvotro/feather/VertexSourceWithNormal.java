/*
 * Extends VertexSource with reads of a normal's X and Y parts.
 */
package net.selvotro.feather;

public interface VertexSourceWithNormal extends VertexSource {
    float getNormalX();

    float getNormalY();
}
