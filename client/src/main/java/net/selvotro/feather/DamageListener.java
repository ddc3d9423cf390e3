/*
 * Damage callback with a shared hook that fans one hurt call out to every registered listener in
 * order. The source may be null.
 */
package net.selvotro.feather;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface DamageListener {
    /**
     * The provider's combined invoker loops over the listeners and passes the same entity, source
     * and amount to each one.
     */
    EventHook<DamageListener> hurtEvent = Providers.createProvider(
        DamageListener.class,
        listeners -> (entity, source, amount) -> {
            for (DamageListener listener : listeners)
                listener.hurt(entity, source, amount);
        }
    );

    void hurt(@NotNull class_1309 entity, @Nullable class_1282 source, float amount);
}
