/*
 * Declares a disconnect callback and a hook whose invoker calls disconnect on each listener it
 * receives, in order.
 */
package net.selvotro.feather;

public interface Disconnectable {
    EventHook<Disconnectable> disconnectEvent = Providers.createProvider(Disconnectable.class, listeners -> () -> {
        for (Disconnectable listener : listeners) {
            listener.disconnect();
        }
    });

    void disconnect();
}
