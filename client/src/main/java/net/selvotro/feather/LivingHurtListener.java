/*
 * An event interface for damage a living entity takes. EVENT's invoker calls each registered
 * listener in turn with the same entity, a source that may be null, and the damage amount.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fired when a living entity takes damage.
 */
public interface LivingHurtListener {

    Subscribable<LivingHurtListener> EVENT = EventFactory.create(LivingHurtListener.class, listeners -> (entity, source, damage) -> {
        for (LivingHurtListener listener : listeners) {
            listener.hurt(entity, source, damage);
        }
    });

    void hurt(@NotNull class_1309 entity, @Nullable class_1282 source, float damage);

}
