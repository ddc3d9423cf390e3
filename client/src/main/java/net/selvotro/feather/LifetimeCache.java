package net.selvotro.feather;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A keyed cache whose entries are held as managed resources with an expiry.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public class LifetimeCache<K, V> implements AutoCloseable {
    private static final FeatherAssert LOGGER = Assertions.forName("FResourceCache");

    private final ValueHandler lifetimeManager;
    private final long expiryMillis;
    @Nullable
    private final Function<K, V> loader;
    @Nullable
    private final Consumer<V> evictionListener;

    /**
     * Entries stay mapped after their resource is deallocated, so every read checks isAllocated()
     * rather than trusting presence alone.
     */
    private final Map<K, ManagedResource<V>> entries = new ConcurrentHashMap<>();

    LifetimeCache(ValueHandler lifetimeManager,
                  long expiryMillis,
                  @Nullable Function<K, V> loader,
                  @Nullable Consumer<V> evictionListener) {
        this.lifetimeManager = lifetimeManager;
        this.expiryMillis = expiryMillis;
        this.loader = loader;
        this.evictionListener = evictionListener;
    }

    /**
     * Creates a new builder for LifetimeCache.
     */
    public static <K, V> LifetimeCacheBuilder<K, V> builder() {
        return new LifetimeCacheBuilder<>();
    }

    /**
     * Gets or loads a value for the given key using the default loader.
     *
     * @param key the cache key
     * @return the cached or newly loaded value
     * @throws IllegalStateException if no loader configured and key not in cache
     */
    @NotNull
    public V get(K key) {
        return getOrLoad(key, loader);
    }

    /**
     * Gets or loads a value for the given key, with an optional custom loader override.
     * The loader override will only be used if the key doesn't already exist in the cache.
     *
     * @param key          the cache key
     * @param loaderOverride optional loader to use instead of the default (only used if key missing)
     * @return the cached or newly loaded value
     */
    @NotNull
    public V getOrLoad(K key, @Nullable Function<K, V> loaderOverride) {
        LOGGER.notNull(key, "key");

        // The override wins over the configured loader, but neither is called when an allocated
        // entry already exists.
        Function<K, V> effectiveLoader = loaderOverride != null ? loaderOverride : loader;

        // Fast path - check existing allocated entry
        ManagedResource<V> existing = this.entries.get(key);
        if (existing != null && existing.hasResource()) {
            return existing.requireResource();
        }

        // Load new value (outside lock to avoid blocking other operations)
        if (effectiveLoader == null) {
            throw new IllegalStateException("No loader configured and key not in cache: " + key);
        }
        // The loader runs before compute() so a slow load does not hold the map's lock for this
        // key. Two callers can therefore load the same key concurrently, and only one value is
        // kept.
        V newValue = effectiveLoader.apply(key);

        // Atomic insert-or-get: compute() ensures only one entry wins for this key
        AtomicReference<V> resultRef = new AtomicReference<>();
        AtomicReference<V> wasLoaded = new AtomicReference<>();
        // compute() is atomic per key. An unmapped key or a deallocated entry is replaced by a
        // fresh entry, while an allocated one is kept.
        this.entries.compute(key, (k, e) -> {
            if (e != null && e.hasResource()) {
                // Someone else already loaded - use their version
                resultRef.set(e.requireResource());
                // The losing value goes to the eviction listener below. With no listener
                // configured, it gets no callback at all.
                wasLoaded.set(newValue); // Our loaded value needs closing
                return e;
            } else {
                // We win - use our loaded value
                resultRef.set(newValue);
                return newEntry(k, newValue);
            }
        });

        // Close the value if we lost the race
        if (wasLoaded.get() != null && evictionListener != null) {
            evictionListener.accept(wasLoaded.get());
        }

        return resultRef.get();
    }

    /**
     * Inserts or replaces a value in the cache.
     * If an existing entry exists for the key, it will be closed.
     *
     * @param key   the cache key
     * @param value the value to cache
     * @return the inserted value
     */
    @NotNull
    public V put(K key, @NotNull V value) {
        LOGGER.notNull(value, "value");

        // Use compute() for atomic update - ensures only one old entry is returned
        AtomicReference<ManagedResource<V>> oldEntryRef = new AtomicReference<>();
        this.entries.compute(key, (k, e) -> {
            // If there was an existing allocated entry, save it for closing
            if (e != null && e.hasResource()) {
                oldEntryRef.set(e);
            }
            return newEntry(k, value);
        });

        // Close old entry after compute()
        ManagedResource<V> oldEntry = oldEntryRef.get();
        if (oldEntry != null) {
            // Disposal happens outside compute(). The old entry's onClose does a conditional
            // remove, which no longer matches, so the entry just installed stays mapped.
            closeEntry(oldEntry);
        }

        return value;
    }

    /**
     * The one-element holder lets the onClose lambda refer to the entry that build() has not yet
     * returned.
     */
    private ManagedResource<V> newEntry(K key, V value) {
        // Use a holder so the onClose callback can reference the entry
        @SuppressWarnings("unchecked")
        ManagedResource<V>[] holder = new ManagedResource[1];

        ManagedResource<V> entry = ManagedResource.<V>builder()
                .setLifetimeManager(lifetimeManager)
                .setName("cache:" + key)
                .setLifetimeMillis(expiryMillis)
                .setInitialResource(value)
                .setDeallocator(res -> {
                    // The two-argument remove drops the mapping only if it still points at this
                    // exact entry. A newer entry for the same key is left alone.
                    this.entries.remove(key, holder[0]);
                    if (this.evictionListener != null) {
                        this.evictionListener.accept(res);
                    }
                })
                .build();

        // Must be set before the entry is returned and published into the map. Until then,
        // holder[0] is null and the onClose remove cannot match.
        holder[0] = entry;
        return entry;
    }

    private void closeEntry(ManagedResource<V> entry) {
        entry.deallocateResource();
    }

    @Nullable
    public V getIfPresent(K key) {
        ManagedResource<V> entry = this.entries.get(key);
        if (entry != null && entry.hasResource()) {
            return entry.get();
        }
        return null;
    }

    public boolean contains(K key) {
        ManagedResource<V> entry = this.entries.get(key);
        return entry != null && entry.hasResource();
    }

    public void remove(K key) {
        // The key is unmapped before disposal, so the onClose remove that follows finds nothing to
        // remove.
        ManagedResource<V> entry = this.entries.remove(key);
        if (entry != null) {
            entry.deallocateResource();
        }
    }

    /**
     * Only marks the entry as used. Missing keys are ignored, and nothing is loaded or
     * reallocated.
     */
    public void refresh(K key) {
        ManagedResource<V> entry = this.entries.get(key);
        if (entry != null) {
            entry.touch();
        }
    }

    /**
     * Counts mappings, including entries whose resource is no longer allocated.
     */
    public int size() {
        return this.entries.size();
    }

    public void clear() {
        // Copy values first, then clear map, then close
        List<ManagedResource<V>> snapshot = new ArrayList<>(this.entries.values());
        this.entries.clear();
        for (ManagedResource<V> entry : snapshot) {
            if (entry != null && entry.hasResource()) {
                closeEntry(entry);
            }
        }
    }

    @Override
    public void close() {
        clear();
    }

    /**
     * Builder for LifetimeCache.
     */
    public static final class LifetimeCacheBuilder<K, V> {
        private ValueHandler lifetimeManager;
        /**
         * Default lifetime is 60000 ms, which is 60 seconds.
         */
        private long expiryMillis = 60000L;
        @Nullable
        private Function<K, V> loader;
        @Nullable
        private Consumer<V> evictionListener;

        LifetimeCacheBuilder() {
        }

        public LifetimeCacheBuilder<K, V> lifetimeManager(ValueHandler lifetimeManager) {
            this.lifetimeManager = lifetimeManager;
            return this;
        }

        public LifetimeCacheBuilder<K, V> expiryMillis(long expiryMillis) {
            this.expiryMillis = expiryMillis;
            return this;
        }

        public LifetimeCacheBuilder<K, V> loader(Function<K, V> loader) {
            this.loader = loader;
            return this;
        }

        public LifetimeCacheBuilder<K, V> evictionListener(Consumer<V> evictionListener) {
            this.evictionListener = evictionListener;
            return this;
        }

        public LifetimeCache<K, V> build() {
            // Only the lifetime manager is required. Without a loader, get() throws for any key
            // not already cached.
            if (lifetimeManager == null) {
                throw new IllegalStateException("lifetimeManager is required");
            }
            return new LifetimeCache<>(lifetimeManager, expiryMillis, loader, evictionListener);
        }
    }
}
