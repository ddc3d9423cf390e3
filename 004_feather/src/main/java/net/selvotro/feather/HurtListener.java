/*
 * Declares a listener for a class_1309 entity and its shared event, whose combined invoker calls
 * each registered listener in turn with the same entity.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;

public interface HurtListener {

    Subscribable<HurtListener> HURT_EVENT = EventFactory.create(HurtListener.class, listeners ->
            entity -> {
        for (HurtListener listener : listeners) {
            listener.hurt(entity);
        }
    });

    void hurt(@NotNull class_1309 entity);

}
