/*
 * Callback for a newly established WishConnection; the CONNECTION_EVENT invoker passes each
 * connection to every registered listener in iteration order.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ConnectionListener {
    Subscribable<ConnectionListener> CONNECTION_EVENT = EventFactory.create(
            ConnectionListener.class, listeners -> connection -> {
                for (var listener : listeners)
                    listener.connect(connection);
            });
    void connect(@NotNull WishConnection connection);
}
