package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

/**
 * Keys are held in a probation and a protected segment; protectedKeys is what remove and weightOf
 * consult to pick a segment.
 */
public class HybridSlruCache<K> implements EvictableCache<K> {

    private final double protectedRatio;

    private final LruCache<K> probationSegment = new LruCache<>();
    private final LruCache<K> protectedSegment = new LruCache<>();

    private final Set<K> protectedKeys = new HashSet<>();

    public HybridSlruCache(double protectedRatio) {
        // Both bounds are exclusive, so 0 and 1 are rejected while 0.8 is accepted.
        if (protectedRatio <= 0 || protectedRatio >= 1) {
            throw new IllegalArgumentException(
                    "protectedRatio must be between 0 and 1 (exclusive), got: " + protectedRatio);
        }
        this.protectedRatio = protectedRatio;
    }

    @Override
    public void recordAccess(K key) {
        if (protectedKeys.contains(key)) {
            protectedSegment.recordAccess(key);
        } else if (probationSegment.contains(key)) {
            // If accessed while in probation, move to protected segment
            probationSegment.remove(key);
            protectedSegment.putWithPriority(key, 1);
            protectedKeys.add(key);
            // Keep the protected segment within its share by demoting its least recent keys
            while (protectedSegment.size() > protectedRatio * size()) {
                K demoted = protectedSegment.evict();
                if (demoted == null) break;
                // evict only picks the victim; the key leaves the segment through remove
                protectedSegment.remove(demoted);
                protectedKeys.remove(demoted);
                probationSegment.putWithPriority(demoted, 1);
            }
        }
    }

    @Override
    public void putWithPriority(K key, int cost) {
       // Every insert lands in probation, whatever its cost.
       probationSegment.putWithPriority(key, cost);
    }

    @Override
    public void remove(K key) {
        if (protectedKeys.contains(key)) {
            protectedSegment.remove(key);
            protectedKeys.remove(key);
        } else {
            probationSegment.remove(key);
        }
    }

    @Override
    public @Nullable K evict() {
        return evictWhere($ -> false);
    }

    @Override
    public @Nullable K evictWhere(Predicate<K> exclude) {
        // Probation is drained first. A protected key becomes a victim only when no probation key
        // survives the exclude filter.
        K victim = probationSegment.evictWhere(exclude);
        if (victim == null) {
            victim = protectedSegment.evictWhere(exclude);
        }
        return victim;
    }

    @Override
    public List<K> evictCount(int count, Predicate<K> exclude) {
        // Zero or negative counts return an immutable empty list and leave both segments
        // untouched.
        if (count <= 0) return Collections.emptyList();
        // This is copied into a mutable list so protected victims can be appended after the
        // probation ones.
        List<K> victims = new ArrayList<>(probationSegment.evictCount(count, exclude));
        if (victims.size() < count) {
            victims.addAll(protectedSegment.evictCount(count - victims.size(), exclude));
        }
        return victims;
    }

    @Override
    public int size() {
        return probationSegment.size() + protectedSegment.size();
    }

    @Override
    public boolean contains(K key) {
        return probationSegment.contains(key) || protectedSegment.contains(key);
    }

    @Override
    public double weightOf(K key) {
        // Protected entries get a boosted weight
        if (protectedKeys.contains(key)) {
            return protectedSegment.weightOf(key) + 1000.0;
        }

        return probationSegment.weightOf(key);
    }

    @Override
    public void clear() {
        probationSegment.clear();
        protectedSegment.clear();
        // protectedKeys is cleared with the segments, or weightOf and remove would still treat
        // evicted keys as protected.
        protectedKeys.clear();
    }

    @Override
    public EvictionPolicy getPolicy() {
        return EvictionPolicy.HYBRID_SLRU;
    }
}
