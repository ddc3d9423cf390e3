package net.selvotro.feather;

/**
 * An event that listeners subscribe to. {@link #invoker()} gives the one listener that stands for
 * all subscribed ones; ArrayEvent rebuilds it whenever the subscriptions change.
 *
 * <p>The callers use several names for subscribing (register, subscribe, addListener, add) and for
 * the invoker (invoker, getListener, get); they are the same two operations.
 */
public abstract class Subscribable<T> {
    /**
     * The priority of listeners subscribed without one; callers pass e.g. 1001 to run after them.
     */
    public static final int DEFAULT_PRIORITY = 1000;

    /**
     * The invoker built from the current listeners.
     */
    protected volatile T listener;

    /**
     * Lower priorities run first; closing the returned handle unsubscribes the listener.
     */
    public abstract VisitableCloseable subscribeWithPriority(int priority, T listener);

    public VisitableCloseable register(T listener) {
        return subscribeWithPriority(DEFAULT_PRIORITY, listener);
    }

    public VisitableCloseable subscribe(T listener) {
        return register(listener);
    }

    public VisitableCloseable addListener(T listener) {
        return register(listener);
    }

    public VisitableCloseable add(T listener) {
        return register(listener);
    }

    public T invoker() {
        return listener;
    }

    public T getListener() {
        return listener;
    }

    public T get() {
        return listener;
    }
}
