/*
 * Declares two separate listener channels for the same track callback. Each channel's combined
 * invoker forwards an entity to every registered listener, in the order the listener collection
 * yields them.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;

import org.jetbrains.annotations.NotNull;

public interface EntityEvents {
    Subscribable<EntityEvents> worldListeners = EventFactory.create(
            EntityEvents.class,
            listeners -> entity -> {
                for (EntityEvents listener : listeners) {
                    listener.track(entity);
                }
            }
    );

    Subscribable<EntityEvents> playerListeners = EventFactory.create(
            EntityEvents.class,
            listeners -> entity -> {
                for (EntityEvents listener : listeners) {
                    listener.track(entity);
                }
            }
    );

    void track(@NotNull class_1297 entity);
}
