/*
 * Declares a disconnect callback plus a shared hook, built by Providers.createProvider, whose
 * invoker calls disconnect on every listener it is given, in iteration order.
 */
package net.selvotro.feather;

public interface DisconnectListener {

    EventHook<DisconnectListener> disconnectEvent = Providers.createProvider(DisconnectListener.class, disconnectListeners ->
        () -> {
            for (DisconnectListener listener : disconnectListeners) {
                listener.disconnect();
            }
        }
    );

    void disconnect();

}
