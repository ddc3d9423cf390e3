/*
 * A UiElement that draws its class_1799 item stretched to the element's width and height. It draws
 * nothing while no item is set or while `RenderMatrices.peekPose()` is null. Drawing is handed to
 * `pipelineProvider` along with a copy of the current model matrix and the count and shadow flags.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.joml.Matrix4f;

public class ItemWidget extends UiElement {

    // Size an item is drawn at before scaling
    private static final int SLOT_SIZE = 16;

    protected class_1799 item;
    protected boolean showCount;
    protected boolean drawShadow;

    public ItemWidget(ParentWidget parent, int x, int y, boolean drawShadow, boolean showCount) {
        super(parent, x, y);

        this.showCount = showCount;
        this.drawShadow = drawShadow;
    }

    @Override
    protected void onDrawContent(float partialTicks) {
        if (this.item == null) {
            return;
        }

        if (RenderMatrices.peekPose() == null) {
            return;
        }

        // Pushing here and popping after the render call keeps the translate and scale from
        // affecting later drawing.
        RenderMatrices.pushStack();

        // Position is divided by the element's scale. For example, an absolute x of 40 at scale 2
        // translates by 20.
        RenderMatrices.translate(this.absoluteX / this.scale, this.absoluteY / this.scale, 0.0f);
        // The item is laid out at SLOT_SIZE, so a 32×32 element gives a factor of 2 on both axes.
        RenderMatrices.scale(this.getWidth() / (float) SLOT_SIZE, this.getHeight() / (float) SLOT_SIZE, 1.0f);

        pipelineProvider.get()
                        .renderItem(17L, new ItemRenderData(this.item, new Matrix4f(RenderMatrices.currentModelMatrix()), 0.0f, 0.0f, this.layoutX, this.drawShadow, this.showCount));

        RenderMatrices.popStack();
    }

    public void setItem(class_1799 item) {
        this.item = item;
    }

    public class_1799 getItem() {
        return this.item;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setDrawShadow(boolean drawShadow) {
        this.drawShadow = drawShadow;
    }

}
