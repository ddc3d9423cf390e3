package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Lazily resolves and caches an instance of a type from the injector.
 */
@Deprecated
public class LazyInstance<T> {
    private final Class<T> type;
    private T               instance;

    /**
     * Creates a new instance of the LazyInstance class.
     *
     * @param type type
     * @return LazyInstance
     */
    public static <T> LazyInstance<T> of(Class<T> type) {
        return new LazyInstance<>(type);
    }

    private LazyInstance(Class<T> type) {
        this.type = type;
    }

    /**
     * Get the instance of the type.
     *
     * @return instance, or null if the injector is not available
     */
    @Nullable
    public T get() {
        // the injector might not be available yet, so callers must handle a null result
        if (GuiceServices.ServiceInjectors.getInjector() == null) return null;

        // A null from getInstance is not cached, so the lookup repeats until it returns non-null.
        // The injector check runs first, so a cached instance is not returned while the injector
        // is null.
        if (instance == null) {
            instance = GuiceServices.ServiceInjectors.getInjector().getInstance(type);
        }

        return instance;
    }
}
