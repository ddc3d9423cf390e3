/*
 * Draws an item inside the widget's bounds: either an explicitly set preview stack or the contents
 * of a wrapped inventory slot. A preview stack, when set, takes precedence and is drawn alone.
 * Otherwise the slot's cached stack is drawn between the slot render cancel event and the slot
 * render event. Both paths scale by widget size over 16, so a 32 by 32 widget draws at twice the
 * scale.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_310;

import org.jetbrains.annotations.Nullable;

public class PreviewSlotWidget extends Widget {
    protected final InterfaceSlot slot;
    /**
     * The slot's item as read at construction and by refreshStack; rendering does not re-read it,
     * so refreshStack must be called when the slot changes.
     */
    protected class_1799 slotStack = null;
    @Nullable private class_1799 previewStack;

    public void setPreviewStack(@Nullable class_1799 stack) {
        this.previewStack = stack;
    }

    public PreviewSlotWidget(class_1735 slot, ColoredSprite background, float width, float height) {
        super(background, width, height);
        this.slot = (InterfaceSlot) slot;
        this.refreshStack();
    }

    public void refreshStack() {
        if (this.slot == null) {
            return;
        }
        this.slotStack = (class_1799) this.slot.getItemInterface();
    }

    @Override
    public void renderContent(GuiContext guiContext, float value) {
        // A non-null preview ends the call even when method_7960 is true, in which case nothing is
        // drawn at all.
        if (this.previewStack != null) {
            if (!this.previewStack.method_7960()) {
                ZLayerMatrixStack stack = guiContext.getMatrixStack();
                stack.pushMatrix();
                try {
                    stack.translate(this.x, this.y);
                    stack.scale(this.getEffectiveWidth() / 16.0f, this.getEffectiveHeight() / 16.0f);
                    guiContext.getSceneCollector().submit(new ItemStackRenderData(
                            this.previewStack, guiContext.createTransform(), 0.0f, 0.0f, 5.0f,
                            false, this.previewStack.method_7947() > 1
                    ));
                } finally {
                    stack.popMatrix();
                }
            }
            return;
        }
        if (this.slot == null) return;

        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) return;

        ZLayerMatrixStack matrixStack = guiContext.getMatrixStack();

        matrixStack.pushMatrix();
        matrixStack.translate(this.x, this.y);
        matrixStack.scale((float) (this.getEffectiveWidth() / 16.0), (float) (this.getEffectiveHeight() / 16.0));
        // Cancels out the slot's own coordinates: the item is submitted at slot.getX() and
        // slot.getY(), so a slot at (44, 20) lands at the widget's origin.
        matrixStack.translate(-this.slot.getX(), -this.slot.getY());

        RenderContext renderContext = RenderContext.forHud(guiContext.getSceneCollector(), matrixStack);
        // Both events receive the player's field_7498 and this slot; this one runs before the item
        // is submitted and the other runs after it.
        SlotRenderListener2.SLOT_RENDER_CANCEL_EVENT.invoker().renderSlot(player.field_7498, (class_1735) this.slot, renderContext);

        if (this.slotStack != null && !this.slotStack.method_7960()) {
            guiContext.getSceneCollector().submit(new ItemStackRenderData(
                    this.slotStack, guiContext.createTransform(), this.slot.getX(), this.slot.getY(), 5.0F,
                    this.slotStack.method_7963(), this.slotStack.method_7947() > 1
            ));
        }

        SlotRenderListener2.SLOT_RENDER_EVENT.invoker().renderSlot(player.field_7498, (class_1735) this.slot, renderContext);

        matrixStack.popMatrix();
    }
}
