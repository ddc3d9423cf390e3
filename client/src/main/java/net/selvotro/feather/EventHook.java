/*
 * Base for an event point that keeps one combined listener in a value read through getValue.
 * Subclasses decide how a registration with a priority updates that value, and register uses the
 * default of 1000.
 */
package net.selvotro.feather;

public abstract class EventHook<T> {
    public static final int DEFAULT_PRIORITY = 1000;
    /**
     * Volatile, so a value replaced by one thread is seen by readers on other threads without
     * locking.
     */
    protected volatile T value;

    public final T getValue() {
        return this.value;
    }

    public abstract DisposableResource registerWithPriority(int priority, T listener);

    public DisposableResource register(T listener) {
        return this.registerWithPriority(1000, listener);
    }
}
