/*
 * Caches a future per key for ttlMillis as measured by the supplied clock. The loader runs outside
 * the lock, and an entry whose future fails is removed. A generation counter, bumped by clear,
 * stops a load that began before a clear from storing its future afterwards, and callers can
 * reject a completed value through the expired predicate.
 */
package net.selvotro.feather;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

final class TimedCache<K, V> {
    private final long ttlMillis;
    private final LongSupplier clock;
    private final Map<K, CacheEntry<V>> entries = new HashMap<>();
    private long generation;

    TimedCache(long ttlMillis, LongSupplier clock) {
        this.ttlMillis = ttlMillis;
        this.clock = clock;
    }

    CompletableFuture<V> get(K key, Supplier<CompletableFuture<V>> load) {
        return getOrLoad(key, load, value -> false);
    }

    CompletableFuture<V> getOrLoad(K key, Supplier<CompletableFuture<V>> load, Predicate<? super V> expired) {
        // The time is read before the load and reused as createdAt, so an entry's age counts from
        // the start of its load: with ttlMillis 5000 and createdAt 1000, a call at 5999 hits and
        // one at 6000 reloads.
        final long now = clock.getAsLong();
        final long started;

        synchronized (this) {
            final CacheEntry<V> entry = entries.get(key);

            if (entry != null && now - entry.createdAt < ttlMillis && !isExpired(entry.future, expired)) {
                return entry.future;
            }

            started = generation;
        }

        // Called outside the lock, so a slow supplier does not block other keys; concurrent misses
        // on one key each call load.
        final CompletableFuture<V> future = load.get();

        synchronized (this) {
            // If clear() ran since the miss, generation has changed, and this future is returned
            // to the caller but not stored.
            if (started == generation) {
                entries.put(key, new CacheEntry<>(future, now));
            }
        }

        future.whenComplete((value, failure) -> {
            if (failure != null) {
                synchronized (this) {
                    final CacheEntry<V> entry = entries.get(key);

                    // Only an entry that still holds this future is removed, so a newer entry for
                    // the key survives.
                    if (entry != null && entry.future == future) {
                        entries.remove(key);
                    }
                }
            }
        });

        return future;
    }

    private static <V> boolean isExpired(CompletableFuture<V> future, Predicate<? super V> expired) {
        // The predicate is consulted only for futures that completed normally; a pending future
        // counts as fresh.
        return future.isDone() && !future.isCompletedExceptionally() && expired.test(future.join());
    }

    /**
     * Skips the generation check and stamps the entry with the current clock.
     */
    synchronized void put(K key, V value) {
        entries.put(key, new CacheEntry<>(CompletableFuture.completedFuture(value), clock.getAsLong()));
    }

    synchronized void remove(K key) {
        entries.remove(key);
    }

    synchronized void clear() {
        entries.clear();
        generation++;
    }

    static final class CacheEntry<V> {
        final CompletableFuture<V> future;
        final long createdAt;

        CacheEntry(CompletableFuture<V> future, long createdAt) {
            this.future = future;
            this.createdAt = createdAt;
        }
    }
}
