/*
 * Event for opening the config; its invoker calls openConfig on each registered listener in turn.
 */
package net.selvotro.feather;

public interface ClientHost {
    Subscribable<ClientHost> OPEN_CONFIG = EventFactory.create(ClientHost.class, listeners -> () -> {
        for (ClientHost listener : listeners) {
            listener.openConfig();
        }
    });

    void openConfig();
}
