package net.selvotro.feather;

public interface Disconnectable {

    /**
     * Event whose invoker calls {@link #disconnect()} on every registered listener.
     */
    Subscribable<Disconnectable> DISCONNECT_EVENT = (EventFactory.create(Disconnectable.class, callbacks -> () -> {
        // Callbacks run one after another. An exception from one skips the rest.
        for (Disconnectable callback : callbacks) {
            callback.disconnect();
        }
    }));

    void disconnect();
}
