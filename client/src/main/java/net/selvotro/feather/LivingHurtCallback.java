/*
 * Event fired when a living entity is hurt. The shared HURT_EVENT forwards the entity, the
 * possibly null damage source and the amount to every registered listener.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LivingHurtCallback {

    /**
     * The combined invoker calls each listener in the order the listeners collection provides.
     */
    Subscribable<LivingHurtCallback> HURT_EVENT = EventFactory.create(LivingHurtCallback.class, listeners -> (entity, source, amount) -> {
        for (LivingHurtCallback listener : listeners) {
            listener.hurt(entity, source, amount);
        }
    });

    void hurt(@NotNull class_1309 entity, @Nullable class_1282 source, float amount);
}
