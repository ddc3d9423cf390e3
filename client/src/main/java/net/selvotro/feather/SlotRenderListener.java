/*
 * Declares a slot rendering callback and two separate events for it. Each event merges its
 * subscribers into one listener that calls all of them in turn with the same stack, coordinates
 * and matrix stack.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

public interface SlotRenderListener {

    void renderSlot(@Nullable class_1799 stack, int i, int j, ZLayerMatrixStack matrixStack);

    Subscribable<SlotRenderListener> slotRenderEvent = EventFactory.create(SlotRenderListener.class, subscribers -> (stack, i, j, matrixStack) -> {
        for (SlotRenderListener subscriber : subscribers) subscriber.renderSlot(stack, i, j, matrixStack);
    });

    Subscribable<SlotRenderListener> slotRenderEventSecondary = EventFactory.create(SlotRenderListener.class, subscribers -> (stack, i, j, matrixStack) -> {
        for (SlotRenderListener subscriber : subscribers) subscriber.renderSlot(stack, i, j, matrixStack);
    });

}
