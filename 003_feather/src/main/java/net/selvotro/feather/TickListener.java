/*
 * Combines tick listeners so that one onTick call reaches each registered listener in turn.
 */
package net.selvotro.feather;

public interface TickListener {

    EventHook<TickListener> tickEvent = Providers.createProvider(TickListener.class, listeners -> () -> {
        for (final TickListener listener : listeners) {
            listener.onTick();
        }
    });

    void onTick();

}
