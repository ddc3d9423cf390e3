/*
 * Event raised on authentication: the combined invoker built by DefaultValues.create calls
 * authenticated on every registered listener with the same user.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface AuthenticationListener {

    Subscribable<AuthenticationListener> EVENT = DefaultValues.create(AuthenticationListener.class, (listeners) -> (user) -> {
        for (AuthenticationListener listener : listeners) {
            listener.authenticated(user);
        }
    });

    void authenticated(@NotNull AuthenticatedUser user);

}
