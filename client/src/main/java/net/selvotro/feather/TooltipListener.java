/*
 * A tooltip event: listeners registered on EVENT receive each item stack along with its tooltip
 * lines.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

/**
 * Fired when an item's tooltip is shown.
 */
public interface TooltipListener {

    Subscribable<TooltipListener> EVENT = EventFactory.create(
        TooltipListener.class,
        listeners -> (itemStack, tooltip) -> {
            // Each listener is called in the collection's order with the same tooltip list.
            for (TooltipListener listener : listeners) {
                listener.showTooltip(itemStack, tooltip);
            }
        }
    );

    void showTooltip(@NotNull class_1799 itemStack, @NotNull List<class_2561> tooltip);
}
