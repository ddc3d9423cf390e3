/*
 * Tracks cached keys by how often they are accessed, to pick eviction victims. Each key has a Node
 * with a counter, and nodes are grouped into per-frequency buckets so victims come from the lowest
 * frequency first. put starts a key at 1 and recordAccess moves a known key up one step.
 * findVictim and collectVictims walk the buckets upward, skipping pinned keys, without removing
 * anything; keys leave only through remove or clear. resize halves every counter once the decay
 * interval has passed, and the hit, request and eviction counters feed getStats until cleanUp
 * zeroes them.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Least Frequently Used (LFU) cache policy implementation.
 * Evicts entries that are accessed least often, using LRU as a tie-breaker.
 * 
 * <p>Supports optional frequency decay to prevent historical bias:
 * entries that were popular long ago don't stay protected forever.</p>
 * 
 * @param <K> The key type
 */
public class LfuCache<K> implements Cache<K> {

    /**
     * Upper bound for an entry's frequency counter, kept below Integer.MAX_VALUE.
     */
    private static final int MAX_FREQUENCY = 2147482647;

    private final long decayIntervalMs;

    /**
     * Every node here sits in exactly the bucket keyed by its current frequency, and empty buckets
     * are dropped from bucketsByFrequency.
     */
    private final Map<K, Node<K>> nodesByKey = new HashMap<>();
    private final Map<Integer, FrequencyBucket<K>> bucketsByFrequency = new HashMap<>();
    /**
     * Pins are stored apart from the nodes, so a key can be pinned whether or not it has a node.
     */
    private final Set<K> pinnedKeys = new HashSet<>();

    private int minFrequency = 0;
    private long lastDecayTime = System.currentTimeMillis();

    private long evictionCount = 0;
    private long requestCount = 0;
    private long hitCount = 0;

    /**
     * frequency is also the node's bucket key, so a node has to leave its bucket before its
     * counter changes.
     */
    static class Node<K> {
        final K key;
        int frequency;

        Node(K key, int frequency) {
            this.key = key;
            this.frequency = frequency;
        }
    }

    static class FrequencyBucket<K> {
        final int frequency;
        /**
         * Insertion order makes a bucket yield first the node that reached this frequency
         * earliest, which gives the least-recently-promoted tie-breaker. Node does not override
         * equals, so membership is by identity.
         */
        final LinkedHashSet<Node<K>> nodes = new LinkedHashSet<>();

        FrequencyBucket(int frequency) {
            this.frequency = frequency;
        }

        void add(Node<K> node) {
            nodes.add(node);
        }

        void remove(Node<K> node) {
            nodes.remove(node);
        }

        boolean isEmpty() {
            return nodes.isEmpty();
        }

        Iterable<Node<K>> getNodes() {
            return nodes;
        }
    }

    /**
     * Creates an LFU policy with frequency decay.
     *
     * @param decayIntervalMs milliseconds between frequency halvings (0 = disabled)
     */
    public LfuCache(long decayIntervalMs) {
        if (decayIntervalMs < 0) {
            throw new IllegalArgumentException("decayIntervalMs must be non-negative, got: " + decayIntervalMs);
        }
        this.decayIntervalMs = decayIntervalMs;
    }

    @Override
    public void recordAccess(K key) {
        // Unknown keys still count as requests, and so as misses in getStats, but they are not
        // inserted.
        requestCount++;
        Node<K> node = nodesByKey.get(key);
        if (node != null) {
            hitCount++;
            promote(node);
        }
    }

    @Override
    public void put(K key, int size) {
        // The size argument is not used. Putting a key that already exists replaces its node and
        // restarts its count, so a key at frequency 5 drops back into bucket 1.
        Node<K> node = new Node<>(key, 1);
        Node<K> previous = nodesByKey.put(key, node);
        if (previous != null) {
            removeFromBucket(previous);
        }
        addToBucket(node, 1);
        minFrequency = 1;
    }

    @Override
    public void remove(K key) {
        Node<K> node = nodesByKey.remove(key);
        if (node != null) {
            removeFromBucket(node);
        }
        // Removing a key also clears its pin.
        pinnedKeys.remove(key);
    }

    private void promote(Node<K> node) {
        int oldFrequency = node.frequency;
        // This step comes first because removeFromBucket finds the bucket by the current
        // frequency, and incrementing first would make it look in the wrong one. For example, a
        // node at 2 leaves bucket 2 and joins the end of bucket 3.
        removeFromBucket(node);
        // Only increment if below max to prevent overflow
        if (node.frequency < MAX_FREQUENCY) {
            // At MAX_FREQUENCY the count stays the same, and the node only moves to the end of its
            // own bucket.
            node.frequency++;
        }
        addToBucket(node, node.frequency);

        FrequencyBucket<K> oldBucket = bucketsByFrequency.get(oldFrequency);
        if (oldBucket != null && oldBucket.isEmpty()) {
            bucketsByFrequency.remove(oldFrequency);
            if (minFrequency == oldFrequency) {
                minFrequency = node.frequency;
            }
        }
    }

    private void addToBucket(Node<K> node, int frequency) {
        // computeIfAbsent creates the bucket the first time a frequency is used.
        bucketsByFrequency.computeIfAbsent(frequency, FrequencyBucket::new).add(node);
    }

    private void removeFromBucket(Node<K> node) {
        FrequencyBucket<K> bucket = bucketsByFrequency.get(node.frequency);
        if (bucket != null) {
            bucket.remove(node);
            if (bucket.isEmpty()) {
                bucketsByFrequency.remove(node.frequency);
            }
        }
    }

    @Override
    @Nullable
    public K selectVictim() {
        return findVictim(candidate -> false);
    }

    @Override
    @Nullable
    public K findVictim(Predicate<K> skipCondition) {
        // Scans the occupied frequencies upward, from the lowest to the highest.
        // Pinned keys and keys matching skipCondition are passed over. The chosen node is not
        // removed here, but it already counts as an eviction. Returns null when nothing qualifies.
        for (int freq : new TreeSet<>(bucketsByFrequency.keySet())) {
            FrequencyBucket<K> bucket = bucketsByFrequency.get(freq);
            if (bucket != null && !bucket.isEmpty()) {
                for (Node<K> node : bucket.getNodes()) {
                    if (!pinnedKeys.contains(node.key) && !skipCondition.test(node.key)) {
                        evictionCount++;
                        return node.key;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public List<K> collectVictims(int max, Predicate<K> skipCondition) {
        // A max of zero or less returns an empty list without scanning.
        if (max <= 0) return Collections.emptyList();

        List<K> victims = new ArrayList<>(max);
        // For example, buckets {1: [a, b], 3: [c]} with max 2 give [a, b], and if a is pinned they
        // give [b, c]. The eviction count grows by the number returned even though no node is
        // removed.
        for (int freq : new TreeSet<>(bucketsByFrequency.keySet())) {
            if (victims.size() >= max) break;
            FrequencyBucket<K> bucket = bucketsByFrequency.get(freq);
            if (bucket != null) {
                for (Node<K> node : bucket.getNodes()) {
                    if (victims.size() >= max) break;
                    if (!pinnedKeys.contains(node.key) && !skipCondition.test(node.key)) {
                        victims.add(node.key);
                    }
                }
            }
        }
        evictionCount += victims.size();
        return victims;
    }

    @Override
    public int size() {
        return nodesByKey.size();
    }

    @Override
    public boolean contains(K key) {
        return nodesByKey.containsKey(key);
    }

    @Override
    public double getCost(K key) {
        Node<K> node = nodesByKey.get(key);
        // Lower frequency means higher cost: frequency 1 gives 1.0, frequency 4 gives 0.25, and an
        // absent key gives -1.0.
        return node != null ? 1.0 / node.frequency : -1.0;
    }

    @Override
    public void clear() {
        // The statistics and lastDecayTime are left as they are; cleanUp is what resets the
        // counters.
        nodesByKey.clear();
        bucketsByFrequency.clear();
        pinnedKeys.clear();
        minFrequency = 0;
    }

    @Override
    public void resize(long currentTime) {
        // Decay needs strictly more than the interval. With an interval of 1000 and the last decay
        // at 0, time 1000 does nothing and time 1001 halves the counts. An interval of zero never
        // decays.
        if (decayIntervalMs > 0 && currentTime - lastDecayTime > decayIntervalMs) {
            halveFrequencies();
            lastDecayTime = currentTime;
        }
    }

    private void halveFrequencies() {
        // Buckets are rebuilt from nodesByKey, so their order afterwards follows that map's
        // iteration order instead of the earlier promotion order.
        bucketsByFrequency.clear();
        for (Node<K> node : nodesByKey.values()) {
            // Integer halving with a floor of 1 turns 5 into 2 and keeps 1 at 1, so no frequency
            // reaches 0 and getCost never divides by it.
            node.frequency = Math.max(1, node.frequency / 2);
            addToBucket(node, node.frequency);
        }
        minFrequency = 1;
    }

    @Override
    public void onEntryRemoved(K key, boolean pinned) {
        // The pinned flag sets or clears the key's pin. Victim selection skips a pinned key until
        // it is unpinned or removed.
        if (pinned) {
            pinnedKeys.add(key);
        } else {
            pinnedKeys.remove(key);
        }
    }

    @Override
    public boolean isPinned(K key) {
        return pinnedKeys.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.LFU;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(
                evictionCount,
                requestCount,
                hitCount,
                requestCount - hitCount
        );
    }

    @Override
    public void cleanUp() {
        // Only the statistics are reset; cached keys and pins stay.
        evictionCount = 0;
        requestCount = 0;
        hitCount = 0;
    }
}
