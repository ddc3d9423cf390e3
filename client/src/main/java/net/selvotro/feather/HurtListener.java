package net.selvotro.feather;

import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;

/**
 * Hurt Callback
 */

public interface HurtListener {
    /**
     * Hurt event for entity listeners.
     */
    Subscribable<HurtListener> hurtEvent = EventFactory.create(HurtListener.class, (listeners) -> (class_1309 entity) -> {
        // Listeners run in array order, and an exception thrown by one skips those after it.
        for (HurtListener listener : listeners) {
            listener.hurt(entity);
        }
    });

    /**
     * Triggers when an entity instance is hurt.
     * @param entity The entity instance.
     */
    void hurt(@NotNull class_1309 entity);
}
