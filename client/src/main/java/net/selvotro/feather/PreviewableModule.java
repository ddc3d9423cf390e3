/*
 * Lets a module report its width and height, apply state from a GuiContext, and wrap its drawing
 * in a matrix transform; each pushTransform needs a matching popTransform.
 */
package net.selvotro.feather;

public interface PreviewableModule {
    void applyState(GuiContext context);

    int width();

    int height();

    default void pushTransform(ZLayerMatrixStack matrixStack, float x, float y, int layer, float scale) {
        // Push matrix.
        matrixStack.pushMatrix();

        // Translate, shift the Z layer and scale.
        matrixStack.translate(x, y);
        matrixStack.shiftZLayer(layer);
        matrixStack.scale(scale, scale);
    }

    default void popTransform(ZLayerMatrixStack matrixStack) {
        matrixStack.popMatrix();
    }
}
