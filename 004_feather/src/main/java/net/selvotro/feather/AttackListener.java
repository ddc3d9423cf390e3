/*
 * Declares a callback run when a player attacks a target, plus an event whose combined invoker
 * passes each attack to the listeners it holds, in order.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface AttackListener {
   Subscribable<AttackListener> ATTACK_EVENT = EventFactory.create(AttackListener.class, listeners -> (player, target) -> {
      for(AttackListener listener : listeners) {
         listener.attack(player, target);
      }
   });

   void attack(@NotNull class_1657 player, @NotNull class_1297 target);
}
