/*
 * Event bus whose invoker calls resyncOwned on every registered listener, in iteration order.
 */
package net.selvotro.feather;

public interface ResyncListener {

    Subscribable<ResyncListener> RESYNC_BUS = EventFactory.create(ResyncListener.class, listeners -> () -> {
        for (ResyncListener listener : listeners) {
            listener.resyncOwned();
        }
    });

    void resyncOwned();
}
