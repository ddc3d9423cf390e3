/*
 * Defers looking up an instance of the given type until get() is called, then caches it; while the
 * Bootstrapper injector is still null, get() returns null and tries again on the next call.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class LazyInjected<T> {
    private final Class<T> type;
    private T instance;

    public static <T> LazyInjected<T> of(Class<T> clazz) {
        return new LazyInjected<>(clazz);
    }

    private LazyInjected(Class<T> clazz) {
        this.type = clazz;
    }

    public @Nullable T get() {
        if (Bootstrapper.getInjector() == null) {
            // The injector hasn't been constructed yet.
            return null;
        }

        if (instance == null) {
            instance = Bootstrapper.getInjector().getInstance(type);
        }

        return instance;
    }
}
