/*
 * Declares a callback taking a non-null class_1799; EVENT's invoker, built by EventFactory from
 * the registered listeners, passes the same value to each listener's onPickup in iteration order.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

import org.jetbrains.annotations.NotNull;

public interface PickupListener {

  Subscribable<PickupListener> EVENT = EventFactory.create(
      PickupListener.class,
      listeners -> itemStack -> {
        for (PickupListener listener : listeners) {
          listener.onPickup(itemStack);
        }
      }
  );

  void onPickup(@NotNull class_1799 itemStack);

}
