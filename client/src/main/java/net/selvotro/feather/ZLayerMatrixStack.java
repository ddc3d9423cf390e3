/*
 * Extends IMatrixStack with 2D translate, scale and rotate and an integer Z layer; shiftZLayer and
 * scaleUniform are defaults built from the other methods.
 */
package net.selvotro.feather;

import gg.telvavio.renderer.matrix.IMatrixStack;

public interface ZLayerMatrixStack extends IMatrixStack {

    void translate(float tx, float ty);

    void scale(float sx, float sy);

    void rotate(float degrees);

    void nextZLayer();

    void previousZLayer();

    void setZLayer(int zLayer);

    int getZLayer();

    default void shiftZLayer(int delta) {
        // Layer 3 shifted by -2 becomes 1.
        this.setZLayer(this.getZLayer() + delta);
    }

    default void scaleUniform(float factor) {
        this.scale(factor, factor);
    }

    Transform createTransform();

}
