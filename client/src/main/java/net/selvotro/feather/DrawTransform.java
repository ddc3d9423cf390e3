/*
 * Declares scope calls and a mapping of x, z and elevation to a Vector3f.
 */
package net.selvotro.feather;

import org.joml.Vector3f;

public interface DrawTransform {

    void beginScope();

    void endScope();

    Vector3f transformVector(final float x, final float z, final float elevation);
}
