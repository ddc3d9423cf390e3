package net.selvotro.feather;

import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;

import org.jetbrains.annotations.NotNull;

public interface SlotClickListener {

    /**
     * The first listener returning true wins, and later listeners are not called. With no
     * listeners the result is false.
     */
    EventHook<SlotClickListener> slotClickEvent = Providers.createProvider(SlotClickListener.class, listeners -> (screenHandler, slot, actionType) -> {
        for (SlotClickListener listener : listeners) {
            if (listener.onClicked(screenHandler, slot, actionType)) {
                return true;
            }
        }

        return false;
    });

    /**
     * Built the same way as slotClickEvent, so it short-circuits identically.
     */
    EventHook<SlotClickListener> slotClickHandlers = Providers.createProvider(SlotClickListener.class, listeners -> (screenHandler, slot, actionType) -> {
        for (SlotClickListener listener : listeners) {
            if (listener.onClicked(screenHandler, slot, actionType)) {
                return true;
            }
        }

        return false;
    });

    /**
     * @param screenHandler The screen handler of the clicked slot.
     * @param slot          The clicked slot.
     * @param actionType    The action type for the click.
     * @return {@code true} to consume the click and skip the remaining listeners, {@code false} to do nothing.
     */
    boolean onClicked(class_1703 screenHandler, @NotNull class_1735 slot, @NotNull class_1713 actionType);
}
