package net.selvotro.feather;

/**
 * Base class for providers that hold a volatile value of type {@code T}.
 *
 * <p>{@link #get()} is final and returns the current value; subclasses implement
 * {@link #createWithPriority} to create a {@link Releasable} for an argument.
 */
public abstract class CachedProvider<T> {
    /** Default priority for {@link #create}. */
    public static final int DEFAULT_PRIORITY = 1000;
    /**
     * Volatile, so a value assigned on one thread is visible to get() on other threads without
     * locking.
     */
    protected volatile T value;

    public final T get() {
        return this.value;
    }

    public Releasable create(T argument) {
        // Uses DEFAULT_PRIORITY of 1000.
        return createWithPriority(DEFAULT_PRIORITY, argument);
    }

    public abstract Releasable createWithPriority(int priority,  T argument);
}
