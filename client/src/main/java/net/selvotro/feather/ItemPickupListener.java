/*
 * Pickup callback contract. PICKUP_EVENT combines the registered listeners into one that passes
 * the same item stack to each listener's onPickup in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public interface ItemPickupListener {

    EventHook<ItemPickupListener> PICKUP_EVENT = Providers.createProvider(ItemPickupListener.class, listeners -> (stack) -> {
        for (ItemPickupListener listener : listeners) {
            listener.onPickup(stack);
        }
    });

    void onPickup(@NotNull class_1799 stack);
}
