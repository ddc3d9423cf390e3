/*
 * Reuses Vulkan descriptor set handles. acquire flattens a layout and the writer's bindings into
 * one key and returns the stored handle on a match. Otherwise it allocates from a lazily created
 * pool, writes the bindings and stores a trimmed copy of the key. A static generation counter is
 * shared by all instances: after incrementGeneration, each instance clears its entries and retires
 * its pool on its next acquire. The cache also resets once it holds 512 entries.
 */
package net.selvotro.feather;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.selvotro.feather.rhi.environment.RhiAssert;

import org.jetbrains.annotations.ApiStatus;
import org.lwjgl.vulkan.VkDevice;

/**
 * Caches descriptor set handles keyed by their complete binding content within the current
 * descriptor pool generation. A bind whose bindings match a cached entry reuses the handle.
 */
@ApiStatus.Internal
public final class VulkanDescriptorSetCache {

    private static final RhiAssert assertion = RhiAssert.forName("VkDescriptorSetCache");

    /**
     * Also the pool's set count: the cache resets before a 513th entry, so each pool serves at
     * most 512 allocations.
     */
    static final int maxEntries = 512;

    private static final AtomicLong generation = new AtomicLong();
    /**
     * Read once when the class loads; true only if the system property equals "true", ignoring
     * case.
     */
    private static final boolean verifyEnabled = Boolean.getBoolean("wish.vulkan.descriptorCacheVerify");

    public static void incrementGeneration() {
        generation.incrementAndGet();
    }

    private final HashMap<BindingKey, CacheEntry> entries = new HashMap<>();
    /**
     * Rebound on each lookup to avoid allocating; it must be copied before it is stored, since the
     * next call overwrites it.
     */
    private final BindingKey lookupKey = new BindingKey();
    private final VkDevice device;
    private final GpuQueue queue;

    /**
     * Starts at -1 so that the first acquire always takes the generation branch. With nothing
     * cached yet, that first pass counts no eviction.
     */
    private long lastGeneration = -1;
    private DescriptorPool descriptorPool;

    public long hits;
    public long misses;

    public long evictions;
    public long mismatches;

    public VulkanDescriptorSetCache(VkDevice device, GpuQueue queue) {
        this.device = device;
        this.queue = queue;
    }

    /**
     * Acquires a descriptor set for the given layout and writer state.
     * Returns a cached handle on a content match; otherwise allocates, applies, and caches.
     */
    public long acquire(long setLayout, DescriptorWriter writer) {
        long current = generation.get();
        if (current != lastGeneration) {
            // Counts generation changes that dropped a non-empty cache; the size-cap reset below
            // is not counted.
            if (!entries.isEmpty()) evictions++;
            reset();
            lastGeneration = current;
        } else if (entries.size() >= maxEntries) {
            reset();
        }

        lookupKey.bind(setLayout, writer);
        CacheEntry entry = entries.get(lookupKey);
        if (entry != null) {
            hits++;
            if (verifyEnabled) verifyEntry(entry, setLayout, writer);
            return entry.set;
        }

        misses++;
        // Null after every reset, so the first miss after a reset creates a fresh pool.
        if (descriptorPool == null)
            descriptorPool = DescriptorPool.create(device, maxEntries, 1024 * 4, 1024 * 4);

        long set;
        try {
            set = descriptorPool.allocateSet(setLayout);
        } catch (RuntimeException e) {
            // Allocation failed: drop the pool and return without caching.
            reset();
            return 0;
        }

        // Bindings are written only on a miss; a hit returns a set already written with the same
        // content.
        writer.apply(device, set);
        entries.put(lookupKey.copy(), new CacheEntry(set, lastGeneration));
        return set;
    }

    private void verifyEntry(CacheEntry entry, long setLayout, DescriptorWriter writer) {
        // Finds the stored key by a linear scan that matches the entry by identity. It then
        // compares that key with a freshly built one and checks the entry's generation against the
        // live counter.
        BindingKey fresh = new BindingKey();
        fresh.bind(setLayout, writer);

        BindingKey stored = null;
        for (BindingKey key : entries.keySet()) {
            if (entries.get(key) == entry) {
                stored = key;
                break;
            }
        }

        if (stored == null || !bindingsMatch(stored, fresh) || entry.entryGeneration != generation.get()) {
            mismatches++;
            assertion.fail("Cached descriptor set {} does not match its bindings (generation {} vs {})",
                    entry.set, entry.entryGeneration, generation.get());
        }
    }

    /**
     * Clears the cache and hands the current pool to the queue for deferred destruction.
     */
    private void reset() {
        entries.clear();
        // The retired pool is closed through the queue's destroy rather than inline, unlike close,
        // which closes it at once.
        DescriptorPool retired = descriptorPool;
        descriptorPool = null;
        if (retired != null)
            queue.destroy(retired::close);
    }

    public void close() {
        entries.clear();
        if (descriptorPool != null) {
            descriptorPool.close();
            descriptorPool = null;
        }
    }

    static final class CacheEntry {
        final long set;
        final long entryGeneration;

        CacheEntry(long set, long generation) {
            this.set = set;
            this.entryGeneration = generation;
        }
    }

    private static boolean bindingsMatch(BindingKey a, BindingKey b) {
        // Keys may have arrays longer than count, so only the first count slots are compared.
        if (a.count != b.count) return false;
        for (int i = 0; i < a.count; i++)
            if (a.bindings[i] != b.bindings[i])
                return false;
        return true;
    }

    /**
     * Flat identity of a set: layout handle in slot 0, then encoded bindings.
     */
    static final class BindingKey {
        long[] bindings = new long[16];
        int count;
        int hash;

        private BindingKey() {
        }

        void bind(long setLayout, DescriptorWriter writer) {
            // One slot for the layout plus the writer's pending count. With length 16, needing 40
            // grows the array to 40, and needing 20 grows it to 32.
            int needed = 1 + writer.getPendingBytes();
            if (bindings.length < needed) bindings = new long[Math.max(needed, bindings.length * 2)];
            bindings[0] = setLayout;
            count = 1 + writer.writeToArray(bindings, 1);

            // Combines the used slots with multiplier 31 and folds the long to an int. For a
            // layout of 5 alone, h is 31 + 5 = 36.
            long h = 1;
            for (int i = 0; i < count; i++)
                h = 31 * h + bindings[i];
            hash = (int) (h ^ (h >>> 32));
        }

        BindingKey copy() {
            BindingKey copy = new BindingKey();
            copy.bindings = Arrays.copyOf(bindings, count);
            copy.count = count;
            copy.hash = hash;
            return copy;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof BindingKey key)) return false;
            // Comparing the hashes first rejects most unequal keys before the slot-by-slot check.
            return key.hash == hash && bindingsMatch(key, this);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
