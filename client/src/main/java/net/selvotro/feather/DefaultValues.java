package net.selvotro.feather;

import java.util.function.Function;

/**
 * Factory for creating cached providers for default values.
 */
public final class DefaultValues {
    private DefaultValues() {}
    
    /**
     * Creates a cached provider for the given type.
     */
    public static <T> Subscribable<T> create(Class<? super T> type, Function<T[], T> factory) {
        // Delegates to EventFactory; the factory receives the raw array for every size,
        // including empty and single-element arrays.
        return EventFactory.create(type, factory);
    }
    
    /**
     * Creates a cached provider with a fallback default value.
     * An empty array yields the default value, a single element is returned as is,
     * and anything larger is passed to the factory function.
     */
    public static <T> Subscribable<T> createWithDefault(Class<T> type, T defaultValue, Function<T[], T> factory) {
        return create(type, arr -> {
            if (arr.length == 0) {
                return defaultValue;
            }
            if (arr.length == 1) {
                // A single element is returned without calling factory, so factory only ever sees
                // arrays of two or more.
                return arr[0];
            }
            return factory.apply(arr);
        });
    }

    public static String getClassName(Object object) {
        // Uses the runtime class, so a subclass instance reports the subclass name; a null object
        // throws NullPointerException.
        return object.getClass().getName();
    }
}
