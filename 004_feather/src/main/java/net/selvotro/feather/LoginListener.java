package net.selvotro.feather;

import net.minecraft.class_1657;

import org.jetbrains.annotations.NotNull;

public interface LoginListener {

    /**
     * The combined listener calls every handler in array order with the same arguments. An
     * exception from one skips the rest.
     */
    CachedProvider<LoginListener> LOGIN_EVENT = DefaultValues.create(LoginListener.class, (handlers) -> {
        return (player, loginType, userId) -> {
            LoginListener[] listeners = handlers;
            int count = listeners.length;

            for (int index = 0; index < count; ++index) {
                LoginListener handler = listeners[index];
                handler.login(player, loginType, userId);
            }

        };
    });

    /**
     * Called when a player logs in
     *
     * @param player    the player object
     * @param loginType the login type the player used
     * @param userId    the users id
     */
    void login(@NotNull class_1657 player, @NotNull String loginType, int userId);

}
