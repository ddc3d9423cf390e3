/*
 * Callback for a player attacking an entity; the combined listener built for ATTACK_EVENT forwards
 * each call, with the same two arguments, to every registered listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface AttackListener {

    EventHook<AttackListener> ATTACK_EVENT = Providers.createProvider(AttackListener.class,
            (listeners) -> (player, entity) -> {
                for (AttackListener e : listeners) {
                    e.attack(player, entity);
                }
            });

    void attack(@NotNull class_1657 player, @NotNull class_1297 entity);
}
