/*
 * Keeps at most one ManagedResource per key in a ConcurrentHashMap and hands out its value,
 * creating and allocating the resource on first request. The deallocator it installs removes the
 * key first. A resource disposed by the cache, by clearAll or by the manager's idle expiry
 * therefore also leaves the map.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceCache<K, T> implements AutoCloseable {
    private final Map<K, ManagedResource<T>> resourcesByKey = new ConcurrentHashMap<>();

    @Override
    public void close() {
        this.clearAll();
    }

    public void clearAll() {
        for(Map.Entry<K, ManagedResource<T>> resource : this.resourcesByKey.entrySet()) {
            (resource.getValue()).dispose();
        }
        // ConcurrentHashMap iterators tolerate the wrapped deallocator removing entries during the
        // loop; clear then drops any entry whose dispose returned early.
        this.resourcesByKey.clear();
    }

    public T getOrCreate(
        K key,
        @NotNull ResourceManager lifetimeManager,
        @NotNull String name,
        @Nullable T initialValue,
        long timeoutMs,
        @Nullable ManagedResource.Allocator<T> allocator,
        @Nullable ManagedResource.Deallocator<T> deallocator,
        @Nullable ManagedResource.DeallocationPolicy<T> policy
    ) {
        // Deallocating a cached resource also removes it from the cache
        return this.resourcesByKey.computeIfAbsent(key, k -> ManagedResource.createAndRegister(
            lifetimeManager, name, initialValue, timeoutMs, allocator,
            released -> {
                // removeResource itself closes the resource, which leads back here; the second
                // remove finds no entry and returns, ending the cycle.
                this.removeResource(key);

                if(deallocator != null) {
                    deallocator.deallocate(released);
                }

            }, policy
        )).getOrAllocate();
    }


    public void removeResource(K key) {
        ManagedResource<T> resource = this.resourcesByKey.remove(key);
        if (resource == null) {
            return;
        }

        resource.close();
    }
}
