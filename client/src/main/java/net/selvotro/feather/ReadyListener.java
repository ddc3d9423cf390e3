/*
 * Combines the registered listeners into one listener whose ready() calls each listener's ready()
 * in iteration order.
 */
package net.selvotro.feather;

public interface ReadyListener {

    EventHook<ReadyListener> listeners = Providers.createProvider(ReadyListener.class,
            (listenerss) -> () -> {
                for (ReadyListener listeners : listenerss) {
                    listeners.ready();
                }
            });

    void ready();
}
