/*
 * Cache policy with two LruCache segments. put always enters the probationary segment with
 * totalSize as priority; recordAccess on a probationary key moves it to the protected segment with
 * priority 1, and accesses to unknown keys are ignored. protectedKeys mirrors which keys are
 * protected, so recordAccess, remove and getCost go to the right segment. Victims come from
 * probationary first, and from protected only when that yields none or too few.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

public class SegmentedLruCache<K>
implements Cache<K> {
    private final double protectedRatio;
    private final LruCache<K> probationary = new LruCache<>();
    private final LruCache<K> protectedSegment = new LruCache<>();
    private final Set<K> protectedKeys = new HashSet<>();

    public SegmentedLruCache(double protectedRatio) {
        // Both bounds are exclusive: 0.5 is accepted, while 0.0 and 1.0 throw.
        if (protectedRatio <= 0.0 || protectedRatio >= 1.0) {
            throw new IllegalArgumentException("protectedRatio must be between 0 and 1 (exclusive), got: " + protectedRatio);
        }
        this.protectedRatio = protectedRatio;
    }

    @Override
    public void recordAccess(K key) {
        if (this.protectedKeys.contains(key)) {
            this.protectedSegment.recordAccess(key);
        } else if (this.probationary.contains(key)) {
            this.probationary.remove(key);
            // Promotion sets the priority to 1, whatever size was given to put.
            this.protectedSegment.putWithPriority(key, 1);
            this.protectedKeys.add(key);
        }
    }

    @Override
    public void put(K key, int totalSize) {
        this.probationary.putWithPriority(key, totalSize);
    }

    @Override
    public void remove(K key) {
        if (this.protectedKeys.contains(key)) {
            this.protectedSegment.remove(key);
            this.protectedKeys.remove(key);
        } else {
            this.probationary.remove(key);
        }
    }

    @Override
    @Nullable
    public K selectVictim() {
        return this.findVictim(k -> false);
    }

    @Override
    @Nullable
    public K findVictim(Predicate<K> canEvict) {
        Object victim = this.probationary.evictWhere(canEvict);
        if (victim == null) {
            victim = this.protectedSegment.evictWhere(canEvict);
        }
        return (K)victim;
    }

    @Override
    public List<K> collectVictims(int count, Predicate<K> canEvict) {
        if (count <= 0) {
            // This empty list is immutable, whereas the normal path returns a new ArrayList.
            return Collections.emptyList();
        }
        ArrayList victims = new ArrayList(this.probationary.evictCount(count, canEvict));
        // Example: count 5 with 3 probationary victims asks the protected segment for the
        // remaining 2.
        if (victims.size() < count) {
            victims.addAll(this.protectedSegment.evictCount(count - victims.size(), canEvict));
        }
        return victims;
    }

    @Override
    public int size() {
        return this.probationary.size() + this.protectedSegment.size();
    }

    @Override
    public boolean contains(K key) {
        return this.probationary.contains(key) || this.protectedSegment.contains(key);
    }

    @Override
    public double getCost(K key) {
        if (this.protectedKeys.contains(key)) {
            // Protected keys get 1000 added: a weight of 4 costs 4 in probationary but 1004 once
            // protected.
            return this.protectedSegment.weightOf(key) + 1000.0;
        }
        return this.probationary.weightOf(key);
    }

    @Override
    public void clear() {
        this.probationary.clear();
        this.protectedSegment.clear();
        this.protectedKeys.clear();
    }

    @Override
    public Cache.EvictionPolicy getPolicy() {
        return Cache.EvictionPolicy.HYBRID_SLRU;
    }
}
