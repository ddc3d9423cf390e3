/*
 * Two event hubs, start and stop, each built by EventFactory; firing one runs every listener it
 * collected, in iteration order.
 */
package net.selvotro.feather;

public interface Listener {
    Subscribable<Listener> startEvent = EventFactory.create(Listener.class, listeners -> () -> {
        for (Listener listener : listeners) {
            listener.run();
        }
    });
    Subscribable<Listener> stopEvent = EventFactory.create(Listener.class, listeners -> () -> {
        for (Listener listener : listeners) {
            listener.run();
        }
    });

    void run();
}
