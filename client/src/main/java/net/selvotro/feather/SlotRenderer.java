/*
 * Callback that receives an item stack that may be null, x/y coordinates and a matrix stack.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_4587;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SlotRenderer {

    /**
     * Two separate hooks built the same way; each one calls every renderer the provider supplies,
     * in the order given, with the same arguments.
     */
    EventHook<SlotRenderer> renderSlotEvent = Providers.createProvider(SlotRenderer.class, slotRenderers -> (stack, x, y, matrices) -> {
        for (SlotRenderer slotRenderer : slotRenderers)
            slotRenderer.renderSlot(stack, x, y, matrices);
    });

    EventHook<SlotRenderer> renderSlotEventFallback = Providers.createProvider(SlotRenderer.class, slotRenderers -> (stack, x, y, matrices) -> {
        for (SlotRenderer slotRenderer : slotRenderers)
            slotRenderer.renderSlot(stack, x, y, matrices);
    });

    void renderSlot(@Nullable class_1799 stack, int x, int y, @NotNull class_4587 matrices);

}
