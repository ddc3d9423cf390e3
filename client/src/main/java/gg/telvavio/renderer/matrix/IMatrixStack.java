package gg.telvavio.renderer.matrix;

import org.joml.Vector3f;

/**
 * A stack of transforms. Each push copies the top entry, each pop returns to the entry below.
 */
public interface IMatrixStack {

    IMatrixScope pushScope();

    void pushMatrix();

    void popMatrix();

    void setIdentity();

    /**
     * Returns the point transformed by the top entry, in a new vector.
     */
    Vector3f transformPosition(float x, float y, float z);
}
