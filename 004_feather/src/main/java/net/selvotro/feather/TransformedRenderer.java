package net.selvotro.feather;

public interface TransformedRenderer {
    /**
     * Scales only x and y, leaving z at 1. Each call must be matched by popTransform.
     */
    default void pushTransform(float x, float y, float z, float amount) {
        Graphics.pushMatrix2();
        Graphics.translate3(x, y, z);
        Graphics.scaleXYZ(amount, amount, 1.0f);
    }

    void render(RenderState renderState);

    default void popTransform() {
        Graphics.popMatrix2();
    }

    int getRenderWidth();

    int getRenderHeight();
}
