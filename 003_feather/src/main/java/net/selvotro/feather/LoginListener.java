/*
 * Declares a login callback and a shared hook. The hook's combined listener calls each registered
 * listener in iteration order, passing each the same player, name and level.
 */
package net.selvotro.feather;

import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface LoginListener
{
    EventHook<LoginListener> loginListeners = Providers.createProvider(LoginListener.class, listeners -> (player, name, level) ->
    {
        for (final LoginListener listener : listeners)
        {
            listener.login(player, name, level);
        }
    });

    void login(@NotNull class_1657 player, @NotNull String name, int level);
}
