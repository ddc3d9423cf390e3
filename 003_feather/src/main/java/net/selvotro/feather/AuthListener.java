/*
 * Exposes EVENT, a hook whose combined listener passes each authenticated user profile to every
 * registered listener in turn.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface AuthListener {
    EventHook<AuthListener> EVENT = Providers.createProvider(AuthListener.class, listeners -> profile -> {
        for(var listener : listeners) {
            listener.authenticated(profile);
        }
    });

    void authenticated(@NotNull UserProfile profile);
}
