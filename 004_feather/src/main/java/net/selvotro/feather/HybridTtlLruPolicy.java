/*
 * Tracks cache keys in a doubly linked list ordered by recency, with a map from each key to its
 * node. put and recordAccess stamp a node with the current time and move it to the head, so the
 * tail holds the key untouched the longest. Victim selection walks from the tail. It first takes
 * keys idle longer than the TTL, then falls back to plain recency order, and it skips pinned and
 * excluded keys on both passes. The map and the list must change together, so nodes are added and
 * removed through linkToHead and unlink.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class HybridTtlLruPolicy<K> implements Cache<K> {

    private static final NamedPreconditions LOGGER = Assertions.assertThat("HybridTtlLruPolicy");

    /**
     * List node. prev points toward the head (more recent) and next toward the tail (older).
     */
    static class Node<K> {
        final K key;
        long lastAccess;
        Node<K> prev, next;

        Node(K key, long lastAccess) {
            this.key = key;
            this.lastAccess = lastAccess;
        }
    }

    private final Map<K, Node<K>> entries;
    /**
     * Pinned keys are kept apart from entries, so pinning an absent key is allowed and lasts until
     * remove or clear.
     */
    private final Set<K> pinned;
    private final long ttl;
    private Node<K> head;
    private Node<K> tail;

    /**
     * Counters reported by getStats. clear leaves them alone, and only cleanUp zeroes them.
     */
    private long evictions = 0;
    private long accesses = 0;
    private long hits = 0;

    public HybridTtlLruPolicy(long ttlMillis) {
        if (ttlMillis <= 0) {
            LOGGER.logFormat("TTL must be positive, got: {}", ttlMillis);
            throw new IllegalArgumentException("TTL must be positive, got: " + ttlMillis);
        }

        this.entries = new HashMap<>();
        this.pinned = new HashSet<>();
        this.ttl = ttlMillis;
    }

    @Override
    public void recordAccess(K key) {
        // Every call counts as an access, but only calls for present keys count as hits; misses
        // are accesses minus hits.
        accesses++;
        Node<K> node = entries.get(key);
        if (node != null) {
            hits++;
            // Refreshing lastAccess restarts the key's TTL window, and moving the node to the head
            // keeps list order matching access order.
            node.lastAccess = System.currentTimeMillis();
            moveToHead(node);
        }
    }

    @Override
    public void put(K key, int size) {
        long now = System.currentTimeMillis();
        Node<K> node = new Node<>(key, now);
        // Replacing a key puts a fresh node in the map, so the old node must be unlinked or it
        // would remain in the list with no map entry.
        Node<K> old = entries.put(key, node);
        if (old != null) {
            unlink(old);
        }
        linkToHead(node);
    }

    @Override
    public void remove(K key) {
        Node<K> node = entries.remove(key);
        if (node != null) {
            unlink(node);
        }
        pinned.remove(key);
    }

    @Override
    public @Nullable K selectVictim() {
        return findVictim(k -> false);
    }

    @Override
    public @Nullable K findVictim(Predicate<K> excluded) {
        long now = System.currentTimeMillis();

        for (Node<K> node = tail; node != null; node = node.prev) {
            if (pinned.contains(node.key) || excluded.test(node.key)) continue;
            // Expired means idle strictly longer than ttl: with ttl 1000, an idle time of exactly
            // 1000 ms is not yet expired.
            if (now - node.lastAccess > this.ttl) {
                evictions++;
                return node.key;
            }
        }

        // This pass is reached only when no candidate is expired, and it returns the least
        // recently used candidate. Null means the list is empty or every key is pinned or
        // excluded.
        for (Node<K> node = tail; node != null; node = node.prev) {
            if (pinned.contains(node.key) || excluded.test(node.key)) continue;
            evictions++;
            return node.key;
        }
        return null;
    }

    @Override
    public java.util.List<K> collectVictims(int count, Predicate<K> excluded) {
        if (count <= 0) return Collections.emptyList();
        long now = System.currentTimeMillis();
        java.util.Set<K> seen = new java.util.HashSet<>(count);
        java.util.List<K> result = new java.util.ArrayList<>(count);

        for (Node<K> node = tail; node != null && result.size() < count; node = node.prev) {
            if (pinned.contains(node.key) || excluded.test(node.key)) continue;
            // seen stops the second pass from adding an expired key again. For example, count 3
            // with one expired key mid-list yields that key, then the two oldest other candidates
            // from the tail.
            if (now - node.lastAccess > this.ttl && seen.add(node.key)) {
                result.add(node.key);
            }
        }
        for (Node<K> node = tail; node != null && result.size() < count; node = node.prev) {
            if (pinned.contains(node.key) || excluded.test(node.key)) continue;
            if (seen.add(node.key)) {
                result.add(node.key);
            }
        }
        // evictions counts keys returned here, whether or not the caller goes on to remove them.
        evictions += result.size();
        return result;
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public boolean containsKey(K key) {
        return entries.containsKey(key);
    }

    @Override
    public double getPriority(K key) {
        Node<K> node = entries.get(key);
        // Absent keys score -1.
        if (node == null) return -1;

        long idle = System.currentTimeMillis() - node.lastAccess;
        double ttlPressure = (double) idle / ttl;  // 1.0 = протухла, 2.0 = 2×TTL

        // LRU: чем дальше от head (ближе к tail) - тем выше приоритет на удаление
        int distanceFromHead = 0;
        int total = entries.size();
        // Counting the distance walks from the head, so each call takes time linear in the number
        // of entries.
        for (Node<K> current = head; current != null && current != node; current = current.next) {
            distanceFromHead++;
        }
        double lruPressure = (double) distanceFromHead / Math.max(1, total);  // 0.0 = голова, 1.0 = хвост

        // TTL: протухшие записи - максимальный приоритет на удаление
        if (idle > ttl) {
            return 1000.0 + lruPressure;  // всегда выше обычных значений
        }

        // Worked example: ttl 1000, idle 500 and a distance of 2 among 4 entries gives 0.5 + 0.5 =
        // 1.0. An idle time of 1500 at the same spot returns 1000.5 instead.
        return ttlPressure + lruPressure;
    }

    @Override
    public void clear() {
        entries.clear();
        pinned.clear();
        // Both ends are reset so the next put starts a new list.
        head = null;
        tail = null;
    }

    @Override
    public void pin(K key, boolean pinned) {
        if (pinned) {
            this.pinned.add(key);
        } else {
            this.pinned.remove(key);
        }
    }

    @Override
    public boolean isPinned(K key) {
        return pinned.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.HYBRID_TTL_LRU;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(evictions, accesses, hits, accesses - hits);
    }

    @Override
    public void cleanUp() {
        evictions = 0;
        accesses = 0;
        hits = 0;
    }

    private void linkToHead(Node<K> node) {
        node.prev = null;
        node.next = head;
        if (head != null) {
            head.prev = node;
        }
        head = node;
        if (tail == null) {
            tail = node;
        }
    }

    private void unlink(Node<K> node) {
        if (node.prev != null) {
            node.prev.next = node.next;
        } else {
            head = node.next;
        }
        if (node.next != null) {
            node.next.prev = node.prev;
        } else {
            tail = node.prev;
        }
    }

    private void moveToHead(Node<K> node) {
        unlink(node);
        linkToHead(node);
    }
}
