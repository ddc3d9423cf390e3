/*
 * Caches one ManagedResource per key in a ConcurrentHashMap and returns its value through
 * getOrAllocate. Entries leave the map through release, releaseAll or close, or when the resource
 * runs the deallocator that getOrCreate wraps around the caller's.
 */
package net.selvotro.feather;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ResourceCache<K, T> implements AutoCloseable {
    private final Map<K, ManagedResource<T>> resources = new ConcurrentHashMap<>();

    @Override
    public void close() throws Exception {
        this.releaseAll();
    }

    public void releaseAll() {
        // Every entry is deallocated before the map is cleared.
        for(Map.Entry<K, ManagedResource<T>> entry : this.resources.entrySet()) entry.getValue().deallocateResource();
        this.resources.clear();
    }

    public T getOrCreate(K key, @NotNull ValueHandler manager, @NotNull String name, @Nullable T resource, long lifetimeMillis, @Nullable ManagedResource.Allocator<T> allocator, @Nullable ManagedResource.Deallocator<T> deallocator, @Nullable ManagedResource.DeallocationCondition<T> deallocationCondition) {
        // computeIfAbsent builds a resource only for a missing key; later calls reuse it and their
        // other arguments have no effect. The wrapped deallocator first removes the key, so the
        // next call creates a fresh entry, then runs the caller's deallocator if one was given.
        return this.resources.computeIfAbsent(key, k -> ManagedResource.create(manager, name, resource, lifetimeMillis, allocator, res -> {
           this.release(key);
           if(deallocator != null) deallocator.deallocate(res);
        }, deallocationCondition)).getOrAllocate();
    }

    public void release(K key) {
        // Removing before close means a second release of the same key finds nothing and returns.
        ManagedResource<T> managedResource = this.resources.remove(key);
        if(managedResource == null) return;
        managedResource.close();
    }

}
