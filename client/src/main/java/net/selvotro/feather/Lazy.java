package net.selvotro.feather;

import java.util.function.Supplier;

/**
 * A thread-safe lazy initializer that uses double-checked locking for efficient concurrent initialization.
 * This class provides lazy evaluation of values with proper thread safety guarantees while minimizing
 * synchronization overhead after initialization.
 *
 * <p><b>Thread Safety:</b>
 * <ul>
 *   <li>Uses double-checked locking pattern for efficient concurrent access</li>
 *   <li>Volatile field ensures visibility across threads</li>
 *   <li>Synchronization only occurs during initial evaluation</li>
 * </ul>
 *
 * <p><b>Key Features:</b>
 * <ul>
 *   <li>Lazy evaluation of expensive computations</li>
 *   <li>Cleanup via {@link AutoCloseable} support</li>
 *   <li>Caches the value once created</li>
 *   <li>Efficient double-checked locking implementation</li>
 * </ul>
 *
 * <p><b>Example Usage:</b>
 * <pre>{@code
 * class ExpensiveResource implements AutoCloseable {
 *     private final Lazy<HeavyObject> heavyObject = Lazy.of(HeavyObject::new);
 *
 *     public HeavyObject getHeavyObject() {
 *         return heavyObject.get(); // Created only on first access
 *     }
 *
 *     @Override
 *     public void close() {
 *         heavyObject.close(); // Clean up the lazy resource
 *     }
 * }
 * }</pre>
 *
 * @param <T> the type of the lazily initialized value
 */
public class Lazy<T> implements AutoCloseable, Supplier<T> {
    private static final FeatherAssert LOGGER = Assertions.forName("LazyInitializer");

    /**
     * Marker object indicating the value has not yet been initialized.
     */
    private static final Object UNSET = new Object();

    /**
     * The supplier function that creates the lazily initialized value.
     */
    private final Supplier<T> supplier;

    /**
     * The cached value, volatile to ensure visibility across threads.
     */
    private volatile T value;

    /**
     * Creates a new lazy initializer for the given supplier.
     *
     * @param construct the supplier function that creates the value
     * @param <T> the type of the value
     * @return a new Lazy instance
     */
    public static <T> Lazy<T> of(Supplier<T> construct) {
        return new Lazy<>(construct);
    }

    /**
     * Private constructor that initializes the supplier and marks the value as unset.
     *
     * @param construct the supplier function for value creation
     */
    private Lazy(Supplier<T> construct) {
        this.supplier = construct;
        // UNSET rather than null marks the empty state, so a supplier that returns null is cached
        // and not called again. The unchecked cast is harmless because get() never returns UNSET.
        this.value = (T) UNSET;
    }

    /**
     * Closes this lazy initializer, cleaning up any resources held by the lazily initialized value.
     * If the value implements {@link AutoCloseable}, its close method will be called.
     */
    @Override
    public void close() {
        // close never invokes the supplier. It leaves the cached value in place, so a later get()
        // returns the same, already closed, instance. A value that is not AutoCloseable is left
        // alone.
        try {
            // Fast path: check if value was ever initialized
            T value = this.value;
            if (value == UNSET)
                return;

            // Slow path: synchronize and double-check
            synchronized (this) {
                value = this.value;
                if (value == UNSET)
                    return;
                if (value instanceof AutoCloseable closeable)
                    closeable.close();
            }
        } catch (Exception e) {
            // Failures from the value's close are logged, not rethrown, so callers of close never
            // see an exception.
            LOGGER.fail("Failed to close a lazy resource", e);
        }
    }

    /**
     * Gets the lazily initialized value. If the value has not yet been created,
     * this method will invoke the supplier to create it. Subsequent calls return
     * the cached value without re-invoking the supplier.
     *
     * <p>This method uses double-checked locking for thread-safe lazy initialization:
     * <ol>
     *   <li>First check without synchronization (fast path for initialized values)</li>
     *   <li>If not initialized, acquire lock and check again</li>
     *   <li>If still not initialized, create and cache the value</li>
     * </ol>
     *
     * @return the lazily initialized value
     */
    @Override
    public T get() {
        // Fast path: value already initialized (no synchronization)
        T result = this.value;
        if (result != UNSET) {
            return result;
        }

        // Slow path: acquire lock for initialization
        synchronized (this) {
            // Double-check: another thread might have initialized while we waited for lock
            result = this.value;
            if (result == UNSET) {
                // Other threads block on this lock while the supplier runs. If supplier.get()
                // throws, value stays UNSET and the next get() calls the supplier again.
                this.value = result = supplier.get();
            }
        }

        return result;
    }
}
