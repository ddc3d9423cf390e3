/*
 * Listener for a player join, called with a class_1657 and a class_634, and offered through three
 * separate hooks. Each hook is made by EventFactory.create with an invoker that passes the call on
 * to each registered listener in turn.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;
import net.minecraft.class_634;

import org.jetbrains.annotations.NotNull;

public interface PlayerJoinListener {
    /**
     * The three hooks share the same invoker shape; a listener only receives calls made through
     * the hook it is registered on.
     */
    Subscribable<PlayerJoinListener> FIRST_HOOK = EventFactory.create(PlayerJoinListener.class, listeners -> (player, handler) -> {
        for (PlayerJoinListener listener : listeners) {
            listener.onPlayerJoin(player, handler);
        }
    });

    Subscribable<PlayerJoinListener> SECOND_HOOK = EventFactory.create(PlayerJoinListener.class, listeners -> (player, handler) -> {
        for (PlayerJoinListener listener : listeners) {
            listener.onPlayerJoin(player, handler);
        }
    });

    Subscribable<PlayerJoinListener> THIRD_HOOK = EventFactory.create(PlayerJoinListener.class, listeners -> (player, handler) -> {
        for (PlayerJoinListener listener : listeners) {
            listener.onPlayerJoin(player, handler);
        }
    });

    void onPlayerJoin(@NotNull class_1657 player, @NotNull class_634 handler);
}
