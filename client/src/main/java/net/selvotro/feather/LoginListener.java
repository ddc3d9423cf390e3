/*
 * Declares a login callback with a shared EVENT whose invoker passes each login's player, hostname
 * and port on to every registered listener.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface LoginListener {
    Subscribable<LoginListener> EVENT = EventFactory.create(LoginListener.class, listeners -> (player, hostname, port) -> {
        for (LoginListener listener : listeners) {
            listener.login(player, hostname, port);
        }
    });

    void login(@NotNull class_1657 player, @NotNull String hostname, int port);
}
