/*
 * Declares a slot-click callback and two events. The combined invoker of each event calls its
 * listeners in order and returns true at the first one that returns true. It returns false when no
 * listener handles the click.
 */
package net.selvotro.feather;

import net.minecraft.class_1703;
import net.minecraft.class_1713;
import net.minecraft.class_1735;

import org.jetbrains.annotations.NotNull;

public interface SlotClickListener {
    Subscribable<SlotClickListener> slotClickEvent = EventFactory.create(SlotClickListener.class, listeners -> (screen, slot, type) -> {
        for (final SlotClickListener listener : listeners) {
            final boolean handled = listener.onClicked(screen, slot, type);
            if (handled) return true;
        }

        return false;
    });
    /**
     * Built by its own create call, with the same first-handler-wins dispatch as slotClickEvent.
     */
    Subscribable<SlotClickListener> slotClickEventBackup = EventFactory.create(SlotClickListener.class, listeners -> (screen, slot, type) -> {
        for (final SlotClickListener listener : listeners) {
            final boolean handled = listener.onClicked(screen, slot, type);
            if (handled) return true;
        }

        return false;
    });

    boolean onClicked(class_1703 screen, @NotNull class_1735 slot, @NotNull class_1713 type);
}
