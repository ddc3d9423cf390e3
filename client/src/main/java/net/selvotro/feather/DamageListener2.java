/*
 * Declares a damage callback and its event hook, whose combined listener calls hurt on each
 * listener it is given, in iteration order.
 */
package net.selvotro.feather;

import net.minecraft.class_1309;

import org.jetbrains.annotations.NotNull;

public interface DamageListener2 {
    EventHook<DamageListener2> EVENT = Providers.createProvider(DamageListener2.class, (listeners) -> (entity) -> {
        for (DamageListener2 listener : listeners) {
            listener.hurt(entity);
        }
    });

    void hurt(@NotNull class_1309 entity);

}
