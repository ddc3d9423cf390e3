/*
 * Declares a tooltip event whose combined invoker passes the same stack and line list to every
 * listener, in the order the listeners are supplied.
 */
package net.selvotro.feather;

import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

import org.jetbrains.annotations.NotNull;

public interface TooltipCallback {
    Subscribable<TooltipCallback> tooltipEvent = EventFactory.create(TooltipCallback.class, listeners -> (stack, types) -> {
        for (TooltipCallback event : listeners) {
            event.showTooltip(stack, types);
        }
    });

    void showTooltip(@NotNull class_1799 stack, @NotNull List<class_2561> types);
}
