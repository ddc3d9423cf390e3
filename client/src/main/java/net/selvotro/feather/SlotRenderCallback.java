/*
 * Callback for slot rendering, with two composite hooks that call every registered callback in
 * array order.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;
import net.minecraft.class_1735;

import org.jetbrains.annotations.NotNull;

public interface SlotRenderCallback {

    /**
     * Calls every callback, ignores what they return and always returns false.
     */
    EventHook<SlotRenderCallback> CANCEL_EVENTS = Providers.createProvider(SlotRenderCallback.class, (SlotRenderCallback[] callbacks) -> (handler, slot) -> {
        for (SlotRenderCallback callback : callbacks) {
            callback.renderSlot(handler, slot);
        }

        return false;
    });

    /**
     * Every callback runs, but only the last one's return value is kept; with no callbacks the
     * result is false.
     */
    EventHook<SlotRenderCallback> RESULT_EVENTS = Providers.createProvider(SlotRenderCallback.class, (SlotRenderCallback[] callbacks) -> (handler, slot) -> {
        boolean result = false;
        for (SlotRenderCallback callback : callbacks) {
            result = callback.renderSlot(handler, slot);
        }

        return result;
    });

    boolean renderSlot(class_1703 handler, @NotNull class_1735 slot);
}
