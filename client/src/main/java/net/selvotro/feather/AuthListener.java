/*
 * Declares a callback that receives an authenticated user, plus a shared event whose combined
 * invoker hands that user to each listener EventFactory supplies, in iteration order.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface AuthListener {
    Subscribable<AuthListener> EVENT =
            EventFactory.create(AuthListener.class, listeners -> (authenticatedUser) -> {
                for (AuthListener listener : listeners) {
                    listener.authenticated(authenticatedUser);
                }
            });

    void authenticated(@NotNull AuthenticatedUser authenticatedUser);
}
