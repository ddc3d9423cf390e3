/*
 * Declares a death callback and a shared event whose invoker passes an entity and its possibly
 * null damage source to every subscribed listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DeathListener {

    Subscribable<DeathListener> DIED_EVENT = EventFactory.create(DeathListener.class, listeners -> (entity, source) -> {
        for (DeathListener listener : listeners) {
            listener.died(entity, source);
        }
    });

    void died(@NotNull class_1309 entity, @Nullable class_1282 source);
}
