/*
 * Keeps one ManagedResource per key in a concurrent map, creates it on the first request and
 * allocates its value on demand. Each entry's deallocator is wrapped so that deallocation also
 * drops the entry from the map before the caller's deallocator runs. clear and close deallocate
 * every entry and then empty the map.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Encapsulates a cache of {@link ManagedResource} instances, keyed by a given key.
 *
 * @param <K> The key type
 * @param <T> The resource type
 */
public class ResourceCache<K, T> implements AutoCloseable {
    private final Map<K, ManagedResource<T>> cache;

    public ResourceCache() {
        this.cache = new ConcurrentHashMap<>();
    }

    @Override
    public void close() {
        clear();
    }

    /**
     * Deallocating each entry also removes it through the wrapped deallocator; the final clear
     * catches any entry left.
     */
    public void clear() {
        for (final var entry : cache.entrySet()) {
            entry.getValue().deallocate2();
        }

        cache.clear();
    }

    public T getOrCreate(final K key, final @NotNull ResourceManager owner, final @NotNull String name, final @Nullable T resource, final long lifetime,
            final @Nullable ManagedResource.Allocator<T> allocator, final @Nullable ManagedResource.Deallocator<T> deallocator,
            final @Nullable ManagedResource.DeallocationPolicy<T> policy) {
        // computeIfAbsent builds the entry once per key; name, lifetime and callbacks passed on
        // later calls for an existing key are ignored.
        final var r = cache.computeIfAbsent(key,
                (k) -> ManagedResource.create(owner, name, resource, lifetime, allocator,
                        (res) -> {
                            // Dropping the entry means a later getOrCreate for this key builds a
                            // fresh ManagedResource.
                            remove(key);

                            if (deallocator != null) {
                                // Deallocate the resource
                                deallocator.deallocate(res);
                            }
                        }, policy));

        // Returns the current value or allocates one; throws IllegalStateException if the entry
        // has neither a value nor an allocator.
        return r.getOrAllocate();
    }

    public void remove(final K key) {
        final var r = cache.remove(key);
        if (r == null) {
            return;
        }

        // close deallocates through the wrapped deallocator, which calls remove again; that nested
        // call finds no entry and returns.
        r.close();
    }
}
