/*
 * Declares a pickup callback that takes a class_1799, plus a shared LISTENERS provider whose
 * combined listener passes the same stack to each registered listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public interface PickupListener {

    CachedProvider<PickupListener> LISTENERS = DefaultValues.create(PickupListener.class, listeners -> stack -> {
        for (PickupListener listener : listeners) {
            listener.onPickup(stack);
        }
    });

    void onPickup(@NotNull class_1799 stack);

}
