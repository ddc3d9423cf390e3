/*
 * Callback run with a ClientMessageSender when a connection is made. A broadcaster fans each call
 * out to many listeners.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public interface ConnectionListener {

    void connect(@NotNull ClientMessageSender client);

    /**
     * The combiner given to DefaultValues.create calls connect on each listener in its list, in
     * iteration order.
     */
    CachedProvider<ConnectionListener> broadcaster = DefaultValues.create(
            ConnectionListener.class,
            listeners -> client -> { for (ConnectionListener listener : listeners) listener.connect(client); }
    );

}
