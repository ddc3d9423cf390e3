/*
 * Adds 2D translate, scale and rotate, a push/pop stack and an integer depth layer to Transform.
 */
package net.selvotro.feather;

public interface ZLayerMatrixStack extends Transform {
    void translate(float x, float y);
    void scale(float x, float y);
    void rotate(float theta);
    void push();
    void pop();
    void setDepth(int depth);

    int getDepth();
}
