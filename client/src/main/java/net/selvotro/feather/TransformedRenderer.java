/*
 * Rendering contract with optional transform helpers: pushTransform translates and then scales x
 * and y by the same amount, keeping z at 1, and each push must be matched by popTransform.
 */
package net.selvotro.feather;

public interface TransformedRenderer {
    default void pushTransform(float x, float y, float z, float amount) {
        ErrorGuard.pushMatrix();
        ErrorGuard.translate(x, y, z);
        ErrorGuard.scaleXYZ(amount, amount, 1.0f);
    }

    void render(HudRenderState renderState);

    default void popTransform() {
        ErrorGuard.popMatrix();
    }

    int getRenderWidth();

    int getRenderHeight();
}
