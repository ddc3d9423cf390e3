/*
 * Declares a per-attack callback and a shared event whose combined invoker passes each player and
 * target pair to every subscribed listener, in iteration order.
 */
package net.selvotro.feather;

import net.minecraft.class_1297;
import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface AttackListener {

    Subscribable<AttackListener> ATTACK_EVENT = EventFactory.create(AttackListener.class,
            listeners -> (pPlayer, pTarget) -> {
                for (AttackListener listener : listeners) {
                    listener.attack(pPlayer, pTarget);
                }
            });

    void attack(@NotNull class_1657 pPlayer, @NotNull class_1297 pTarget);

}
