/*
 * UI element that draws one container slot and the item stack cached from it. refreshStack copies
 * the stack from the slot. onDrawContent maps slot coordinates onto the element, then runs the
 * RESULT_EVENTS slot callback, draws the cached item and runs the CANCEL_EVENTS callback.
 */
package net.selvotro.feather;

import net.minecraft.class_1735;

public class ItemSlotElement extends UiElement {

    protected final InterfaceSlot slot;
    protected net.minecraft.class_1799 itemStack = null;

    public ItemSlotElement(
        final class_1735 baseSlot,
        final ParentWidget background,
        final float width,
        final float height
    ) {
        super(background, width, height);
        // A non-null slot must implement InterfaceSlot or this cast throws; null passes through.
        this.slot = (InterfaceSlot) baseSlot;
        refreshStack();
    }

    public void refreshStack() {
        if (slot == null) {
            return;
        }
        // The stack is read only here, so drawing shows the value from the last refresh.
        itemStack = (net.minecraft.class_1799) slot.getItemInterface();
    }

    @Override
    public void onDrawContent(final float partialTick) {
        if (slot == null) {
            return;
        }
        final net.minecraft.class_1657 player = net.minecraft.class_310.method_1551().field_1724;
        if (player == null) {
            return;
        }
        RenderMatrices.pushStack();
        {
            // Translates to the element, scales so a 16-unit slot fills its size, then shifts back
            // by the slot position, so drawing at the slot's own coordinates lands inside this
            // element. An 8 by 8 element gives a scale of 0.5.
            RenderMatrices.translate(absoluteX, absoluteY, 0f);
            RenderMatrices.scaleDouble((double) getWidth() / 16, (double) getHeight() / 16, 1);
            RenderMatrices.translate(-slot.getX(), -slot.getY(), 0f);
            SlotRenderCallback.RESULT_EVENTS.getValue().renderSlot(player.field_7498, (class_1735) slot);
            // An item is drawn only for a non-null stack whose method_7960 returns false.
            if (itemStack != null && !itemStack.method_7960()) {
                UiElement.pipelineProvider.get().renderItem(
                    17L,
                    new ItemRenderData(
                        itemStack,
                        new org.joml.Matrix4f(
                            RenderMatrices.currentModelMatrix()
                        ),
                        slot.getX(),
                        slot.getY(),
                        layoutX,
                        itemStack.method_7963(),
                        itemStack.method_7947() > 1
                    )
                );
            }
            SlotRenderCallback.CANCEL_EVENTS.getValue().renderSlot(player.field_7498, (class_1735) slot);
        }
        RenderMatrices.popStack();
    }
}
