package net.selvotro.feather;

import net.minecraft.class_1799;

/**
 * A widget that draws an item stack scaled to its size, optionally with count and damage.
 */
public class ItemSlotWidget extends Widget {
    /** Intrinsic item size; {@link #renderContent} scales the context to fit. */
    private static final int SLOT_SIZE = 16;

    protected class_1799 stack;

    protected boolean showCount;
    protected boolean showDamage;

    /**
     * Builds a {@code width} x {@code height} item-slot widget over {@code background}.
     *
     * @param showDamage whether the damage bar is drawn
     * @param showCount whether the stack count is drawn
     */
    public ItemSlotWidget(ColoredSprite background, int width, int height, boolean showDamage, boolean showCount) {
        super(background, width, height);

        this.showCount = showCount;
        this.showDamage = showDamage;
    }

    @Override
    protected void renderContent(GuiContext guiContext, float alpha) {
        if (stack == null)
            return;
        
        ZLayerMatrixStack matrixStack = guiContext.getMatrixStack();

        // Translate to the slot position, then scale so the 16x16 item fills the widget.
        matrixStack.pushMatrix();
        // Translating before scaling keeps the position from being multiplied by the size factor.
        matrixStack.translate(this.x / this.scale, this.y / this.scale);
        // For example, a 32x24 widget scales by 2.0 horizontally and 1.5 vertically.
        matrixStack.scale(getEffectiveWidth() / (float) SLOT_SIZE, getEffectiveHeight() / (float) SLOT_SIZE);

        // Submit the stack with a snapshot of the current transform.
        guiContext.getSceneCollector().submit(new ItemStackRenderData(stack, guiContext.createTransform(), 0.0F, 0.0F, zOffset, showDamage, showCount));

        // Popping restores the transform so later widgets are not affected.
        matrixStack.popMatrix();
    }

    /**
     * A null stack draws nothing.
     */
    public void setStack(class_1799 stack) {
        this.stack = stack;
    }

    public class_1799 getStack() {
        return stack;
    }

    public void setShowCount(boolean showCount) {
        this.showCount = showCount;
    }

    public void setShowDamage(boolean showDamage) {
        this.showDamage = showDamage;
    }

}
