/*
 * Declares a per-tick callback and a shared event whose invoker calls onTick on each listener it
 * receives.
 */
package net.selvotro.feather;

public interface TickListener {
    Subscribable<TickListener> TICK_LISTENERS = EventFactory.create(TickListener.class, listeners -> () -> {
        for (final TickListener listener : listeners) listener.onTick();
    });

    void onTick();
}
