/*
 * Tracks keys in a HashMap plus a doubly linked recency list, and picks eviction victims by age
 * and recency without removing them itself. recordAccess and putWithPriority stamp the current
 * time and put the node at the head; only remove and clear drop entries. Eviction scans from the
 * tail toward the head, skipping exempt keys and keys matching the caller's predicate. It prefers
 * entries idle longer than ttlMs, then falls back to plain recency order. Request, hit and
 * eviction counters are kept alongside and are reset only by maintain.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Hybrid Time-To-Live + LRU eviction policy.
 *
 * <p>Resources expire after a configurable TTL.  When eviction is needed, expired
 * resources are evicted first (oldest expired first), followed by LRU order.
 *
 * @param <K> key type
 */
public class HybridTtlLruPolicy<K> implements EvictableCache<K> {

    private static final FeatherAssert LOG = Assertions.forName("HybridTtlLruPolicy");

    /**
     * The constructor keeps this strictly positive, and weightOf divides by it.
     */
    private final long ttlMs;

    // Intrusive doubly-linked node reused as both LRU link and TTL entry.
    static class Node2<K> {
        final K key;
        long lastAccessTime;  // Updated on access
        Node2<K> next;
        Node2<K> prev;

        Node2(K key, long lastAccessTime) {
            this.key = key;
            this.lastAccessTime = lastAccessTime;
        }
    }

    private final Map<K, Node2<K>> index = new HashMap<>();
    /**
     * Any eviction method skips exempt keys. The set is separate from index, so a key can be
     * marked before it is put, and re-putting it keeps the mark.
     */
    private final Set<K> exempt = new HashSet<>();

    private Node2<K> head;  // MRU end
    private Node2<K> tail;  // LRU end

    // Stats
    private long evictions = 0;
    private long requests = 0;
    private long hits = 0;

    /**
     * Creates a hybrid TTL + LRU policy.
     *
     * @param ttlMs time-to-live in milliseconds
     */
    public HybridTtlLruPolicy(long ttlMs) {
        if (ttlMs <= 0) {
            LOG.fail("TTL must be positive, got: {}", ttlMs);
            throw new IllegalArgumentException("TTL must be positive, got: " + ttlMs);
        }
        this.ttlMs = ttlMs;
    }

    @Override
    public void recordAccess(K key) {
        // Requests are counted even for unknown keys, which then appear as misses in getStats.
        requests++;
        var data = index.get(key);
        if (data != null) {
            hits++;
            data.lastAccessTime = System.currentTimeMillis();
            moveToHead(data);
        }
    }

    @Override
    public void putWithPriority(K key, int cost) {
        // Cost is not used here; it is only part of the interface.
        long now = System.currentTimeMillis();
        var data = new Node2<>(key, now);
        // Re-putting an existing key replaces its node, resetting its access time and moving it to
        // the head as if it were new.
        var old = index.put(key, data);
        if (old != null) {
            unlink(old);
        }
        addToHead(data);
    }

    @Override
    public void remove(K key) {
        var data = index.remove(key);
        if (data != null) {
            unlink(data);
        }
        exempt.remove(key);
    }

    @Override
    @Nullable
    public K evict() {
        return evictWhere(k -> false);
    }

    @Override
    @Nullable
    public K evictWhere(Predicate<K> exclude) {
        // The returned key stays in index and in the list; only the eviction counter changes. The
        // same key is returned again until remove is called.
        long now = System.currentTimeMillis();

        // First pass: find expired entries (TTL exceeded)
        Node2<K> current = tail;
        while (current != null) {
            if (!exempt.contains(current.key) && !exclude.test(current.key)) {
                long age = now - current.lastAccessTime;
                // The comparison is strict. With ttlMs 1000, an entry idle exactly 1000 ms is not
                // expired, but one idle 1001 ms is.
                if (age > ttlMs) {
                    // Found expired entry
                    evictions++;
                    return current.key;
                }
            }
            current = current.next;
        }

        // Second pass: fall back to LRU
        current = tail;
        while (current != null) {
            if (!exempt.contains(current.key) && !exclude.test(current.key)) {
                evictions++;
                return current.key;
            }
            current = current.next;
        }

        return null;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> exclude) {
        // A zero or negative count returns an empty list and leaves the counter unchanged.
        if (count <= 0) return Collections.emptyList();

        long now = System.currentTimeMillis();
        Set<K> victimSet = new HashSet<>(count);
        List<K> victims = new ArrayList<>(count);

        // First pass: collect expired entries from LRU end (oldest first among expired)
        Node2<K> current = tail;
        while (current != null && victims.size() < count) {
            if (!exempt.contains(current.key) && !exclude.test(current.key)) {
                long age = now - current.lastAccessTime;
                // victimSet lets the second pass skip keys already taken as expired, so no key is
                // listed twice. For example, count 3 with one expired key yields that key,
                // followed by the two oldest other eligible keys.
                if (age > ttlMs && victimSet.add(current.key)) {
                    victims.add(current.key);
                }
            }
            current = current.next;
        }

        // Second pass: fill remainder with LRU order
        current = tail;
        while (current != null && victims.size() < count) {
            if (!exempt.contains(current.key) && !exclude.test(current.key)) {
                if (victimSet.add(current.key)) {
                    victims.add(current.key);
                }
            }
            current = current.next;
        }

        // As with evictWhere, victims are only reported; none are unlinked.
        evictions += victims.size();
        return victims;
    }

    @Override
    public int size() {
        return index.size();
    }

    @Override
    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public double weightOf(K key) {
        var data = index.get(key);
        if (data == null) return -1.0;

        long now = System.currentTimeMillis();
        long age = now - data.lastAccessTime;
        // Example: with ttlMs 1000, age 500, and the node third from the head in a 4-entry index,
        // the weight is 0.5 + 2/4 = 1.0. The same node idle 1500 ms gives 1000.5. Unexpired
        // weights stay below 2, so any expired entry outweighs them all.
        double ttlFactor = (double) age / ttlMs;

        // Calculate position from MRU end (0 = newest)
        int position = 0;
        Node2<K> current = head;
        while (current != null && current != data) {
            position++;
            current = current.prev;
        }

        double lruFactor = (double) position / Math.max(1, index.size());
        return age > ttlMs ? 1000.0 + lruFactor : ttlFactor + lruFactor;
    }

    @Override
    public void clear() {
        // The counters are left untouched here; only maintain resets them.
        index.clear();
        exempt.clear();
        head = null;
        tail = null;
    }

    @Override
    public void setExempt(K key, boolean exempt) {
        if (exempt) {
            this.exempt.add(key);
        } else {
            this.exempt.remove(key);
        }
    }

    @Override
    public boolean isExempt(K key) {
        return exempt.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.HYBRID_TTL_LRU;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(evictions, requests, hits, requests - hits);
    }

    @Override
    public void maintain() {
        // Reset stats but keep state
        evictions = 0;
        requests = 0;
        hits = 0;
    }

    // ---- LRU list operations ----------------------------------------------

    private void addToHead(Node2<K> node) {
        node.next = null;
        node.prev = head;
        if (head != null) {
            head.next = node;
        }
        head = node;
        if (tail == null) {
            tail = node;
        }
    }

    private void unlink(Node2<K> node) {
        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            head = node.prev;
        }
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            tail = node.next;
        }
    }

    private void moveToHead(Node2<K> node) {
        unlink(node);
        addToHead(node);
    }
}
