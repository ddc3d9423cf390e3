/*
 * Tracks keys in a doubly linked recency list, with a hash map from key to node, so access,
 * insertion and removal each relink one node in constant time. recordAccess and putWithPriority
 * move a key to the head. Eviction scans from the tail toward the head, skipping exempt keys and
 * any key the caller's predicate excludes. It only reports victims: their nodes stay in the list
 * until remove is called. Request, hit and eviction counters feed getStats and are zeroed by
 * maintain.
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
 * Simple LRU (Least Recently Used) eviction policy.
 */
public class LruCache<K> implements EvictableCache<K> {

    private final Map<K, Node2<K>> nodes = new HashMap<>();
    /**
     * Keys skipped by every eviction scan. They are kept apart from nodes, so a key can be exempt
     * before it is inserted, and remove and clear drop the flag.
     */
    private final Set<K> exempt = new HashSet<>();

    private Node2<K> head; // most recently used
    private Node2<K> tail; // least recently used

    private long evictions = 0;
    private long requests = 0;
    private long hits = 0;

    @Override
    public void recordAccess(final K key) {
        // Every call counts as a request, even for an unknown key; only keys already present count
        // as hits and move to the head.
        requests++;
        final Node2<K> node = nodes.get(key);
        if (node != null) {
            hits++;
            moveToHead(node);
        }
    }

    @Override
    public void putWithPriority(final K key, final int cost) {
        // cost is not used. The new node always goes to the head, replacing any existing node.
        final Node2<K> old = nodes.get(key);
        if (old != null) {
            unlink(old);
        }
        // A fresh node replaces the old one in the map, so putting a key again only refreshes its
        // recency; its exempt flag stays as it was.
        Node2<K> node = new Node2<>(key);
        nodes.put(key, node);
        addToHead(node);
    }

    @Override
    public void remove(final K key) {
        final Node2<K> node = nodes.remove(key);
        if (node != null) {
            unlink(node);
        }
        exempt.remove(key);
    }

    @Override
    public @Nullable K evict() {
        return evictWhere(k -> false);
    }

    @Override
    public @Nullable K evictWhere(final Predicate<K> exclude) {
        // Walks from the least recently used end; the first key that is neither exempt nor
        // excluded is counted and returned, but it stays in the cache.
        for (Node2<K> current = tail; current != null; current = current.older) {
            if (exempt.contains(current.key) || exclude.test(current.key)) {
                continue;
            }
            evictions++;
            return current.key;
        }
        return null;
    }

    @Override
    public List<K> evictCount(final int count, final Predicate<K> exclude) {
        if (count <= 0) {
            return Collections.emptyList();
        }
        List<K> victims = new ArrayList<>(count);
        // Example: with the list D, C, B, A read from the tail, C exempt and count 2, the result
        // is [D, B]; fewer than count keys come back if the list runs out.
        for (Node2<K> current = tail; current != null && victims.size() < count; current = current.older) {
            if (exempt.contains(current.key) || exclude.test(current.key)) {
                continue;
            }
            victims.add(current.key);
        }
        evictions += victims.size();
        return victims;
    }

    @Override
    public int size() {
        return nodes.size();
    }

    @Override
    public boolean contains(final K key) {
        return nodes.containsKey(key);
    }

    @Override
    public double weightOf(final K key) {
        Node2<K> node = nodes.get(key);
        if (node == null) {
            return -1;
        }
        // Weight is the position from the head (lower = more recently used)
        int position = 0;
        // Counts steps from the head, so the cost grows with the list: for head A, B, C the weight
        // of C is 2.
        for (Node2<K> current = head; current != null && current != node; current = current.newer) {
            position++;
        }
        return position;
    }

    @Override
    public void clear() {
        // The counters are untouched here; only maintain zeroes them.
        nodes.clear();
        exempt.clear();
        head = null;
        tail = null;
    }

    @Override
    public void setExempt(final K key, final boolean exempt) {
        if (exempt) {
            this.exempt.add(key);
        } else {
            this.exempt.remove(key);
        }
    }

    @Override
    public boolean isExempt(final K key) {
        return exempt.contains(key);
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.LRU;
    }

    @Override
    public EvictionStats getStats() {
        return new EvictionStats(evictions, requests, hits, requests - hits);
    }

    @Override
    public void maintain() {
        // No maintenance needed for LRU - just reset stats
        evictions = 0;
        requests = 0;
        hits = 0;
    }

    private void addToHead(final Node2<K> node) {
        node.older = null;
        node.newer = head;
        if (head != null) {
            head.older = node;
        }
        head = node;
        if (tail == null) {
            tail = node;
        }
    }

    private void unlink(final Node2<K> node) {
        if (node.older != null) {
            node.older.newer = node.newer;
        } else {
            head = node.newer;
        }
        if (node.newer != null) {
            node.newer.older = node.older;
        } else {
            tail = node.older;
        }
    }

    private void moveToHead(final Node2<K> node) {
        unlink(node);
        addToHead(node);
    }

    static class Node2<K> {

        final K key;

        /**
         * older links toward the head and newer toward the tail, which is how addToHead and the
         * tail-first scans use them.
         */
        Node2<K> older;
        Node2<K> newer;

        Node2(final K key) {
            this.key = key;
        }
    }
}
