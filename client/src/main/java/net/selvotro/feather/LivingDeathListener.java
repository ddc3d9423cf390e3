/*
 * A callback for an entity dying, with a damage source that may be null. DIED_EVENT merges all
 * registered listeners into one invoker that calls each of them in list order.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LivingDeathListener {

  Subscribable<LivingDeathListener> DIED_EVENT =
      EventFactory.create(
          LivingDeathListener.class,
          listeners ->
              (entity, source) -> {
                for (LivingDeathListener livingDeathListener : listeners) {
                  livingDeathListener.died(entity, source);
                }
              });

  void died(@NotNull class_1309 entity, @Nullable class_1282 source);
}
