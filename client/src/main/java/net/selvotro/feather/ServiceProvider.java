/*
 * Finds an implementation of an interface with the standard ServiceLoader, searching the class
 * loader of the requested type, and either fails or falls back to a default when none is
 * registered.
 */
package net.selvotro.feather;

import java.util.Iterator;
import java.util.ServiceLoader;
import java.util.function.Supplier;

import org.jetbrains.annotations.ApiStatus;

@ApiStatus.Internal
public interface ServiceProvider {
    static <T> T requireService(Class<T> clazz) {
        // Only the first provider the iterator yields is used; any others are ignored.
        Iterator<T> iterator = ServiceLoader.load(clazz, clazz.getClassLoader()).iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        throw new IllegalStateException("No implementation found for " + clazz);
    }

    /**
     * Loads a service implementation, or returns the supplied default when no
     * implementation is found.
     */
    static <T> T loadServiceOrDefault(Class<T> clazz, java.util.function.Supplier<T> defaultSupplier) {
        Iterator<T> iterator = ServiceLoader.load(clazz, clazz.getClassLoader()).iterator();
        if (iterator.hasNext()) {
            return iterator.next();
        }
        // The supplier runs only when no provider exists, so the default is built only on demand.
        return defaultSupplier.get();
    }
}
