package net.selvotro.feather;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one list of items per supported render phase.
 * <p>
 * The supported phases are fixed at construction and ordered by {@link RenderPhase#BY_ID}.
 * Any operation passing a phase that is not supported throws an {@link IllegalArgumentException}.
 *
 * @param <T> type of the stored items
 */
public class PhaseBuckets<T> {

    /**
     * One list per supported phase, indexed by position in phases (BY_ID order), not by ordinal.
     */
    private final List<T>[] buckets;
    /**
     * Maps a phase ordinal to its bucket position; -1 marks a phase that is not supported.
     */
    private final int[] phaseIndex;
    private final RenderPhase[] phases;
    private final Set<RenderPhase> phaseSet;

    @Nullable
    private Comparator<T> defaultComparator = null;
    /**
     * Indexed by ordinal across all phases; a null entry falls back to defaultComparator.
     */
    private final Comparator<T>[] comparators;

    /**
     * Null entries and duplicates are dropped. For example, (B, null, A, B) gives two buckets
     * ordered by BY_ID. Throws if no non-null phase remains.
     */
    public PhaseBuckets(RenderPhase... phaseArray) {
        if (phaseArray == null || phaseArray.length == 0) {
            throw new IllegalArgumentException("At least one FRenderPhase must be specified");
        }

        final EnumSet<RenderPhase> phaseSet = EnumSet.noneOf(RenderPhase.class);
        for (final RenderPhase p : phaseArray) {
            if (p != null) {
                phaseSet.add(p);
            }
        }

        if (phaseSet.isEmpty()) {
            throw new IllegalArgumentException("At least one non-null FRenderPhase is required");
        }

        final var phaseArr = new ArrayList<>(phaseSet);
        // This sort fixes the order used by forEachBucket, forEachEntry, mapEntries and stream.
        phaseArr.sort(RenderPhase.BY_ID);
        final int n = phaseArr.size();

        buckets = new List[n];
        phaseIndex = new int[RenderPhase.values().length];
        Arrays.fill(phaseIndex, -1);
        phases = new RenderPhase[n];

        for (int i = 0; i < n; i++) {
            final RenderPhase phase = phaseArr.get(i);

            phaseIndex[phase.ordinal()] = i;
            phases[i] = phase;

            buckets[i] = new ObjectArrayList<T>();
        }

        // A separate copy of the local set, wrapped so that getPhases callers cannot change it.
        this.phaseSet = Collections.unmodifiableSet(EnumSet.copyOf(phaseSet));

        //noinspection unchecked
        comparators = new Comparator[RenderPhase.values().length];
    }

    /**
     * phasesWithin must yield at least one non-null phase, or the main constructor throws.
     */
    public PhaseBuckets(RenderPhase start, RenderPhase end) {
        this(RenderPhase.phasesWithin(start, end));
    }

    public void setDefaultComparator(@Nullable Comparator<T> comparator) {
        defaultComparator = comparator;
    }

    public void setComparator(RenderPhase phase, Comparator<T> comparator) {
        // Called only for its check, so an unsupported phase throws before anything is stored.
        indexOf(phase);
        comparators[phase.ordinal()] = comparator;
    }

    /**
     * A phase-specific comparator wins over the default; the result is null if neither is set.
     */
    private Comparator<T> comparatorFor(RenderPhase phase) {
        final Comparator<T> cmp = comparators[phase.ordinal()];
        return cmp != null ? cmp : defaultComparator;
    }

    /**
     * Returns the bucket of the phase directly, without copying.
     */
    public List<T> getBucket(RenderPhase phase) {
        // The returned list is live. Unsorted additions through it stop addSorted from finding
        // correct positions.
        final int i = indexOf(phase);
        return buckets[i];
    }

    /**
     * Adds the item to the end of the bucket for the phase.
     */
    public void add(RenderPhase phase, T item) {
        final int i = indexOf(phase);
        buckets[i].add(item);
    }

    /**
     * Keeps a bucket ordered only while every insertion uses the same comparator. With no
     * comparator the item is appended. Among equal items, the position of the new one is not
     * specified.
     */
    public void addSorted(RenderPhase phase, T item) {
        final int i = indexOf(phase);
        final var l = buckets[i];
        Comparator<T> cmp = comparatorFor(phase);
        if (cmp == null || l.isEmpty()) {
            l.add(item);
        } else {
            // A negative search result encodes the insertion point.
            int index = Collections.binarySearch(l, item, cmp);
            // For example, [1,3,5] with item 4 makes binarySearch return -3, so the item goes in
            // at index 2, giving [1,3,4,5].
            index = index < 0 ? -index - 1 : index;
            l.add(index, item);
        }
    }

    /**
     * Adds the items to the end of the bucket for the phase without sorting.
     */
    public void addAllToPhase(RenderPhase phase, Collection<T> items) {
        final int i = indexOf(phase);
        buckets[i].addAll(items);
    }

    /**
     * Inserts each item into the bucket for the phase using the phase's comparator.
     */
    public void addAllSorted(RenderPhase phase, Collection<T> items) {
        // Each item is searched and inserted separately; an empty collection changes nothing.
        for (final T item : items) {
            addSorted(phase, item);
        }
    }

    /**
     * Removes the first occurrence of the item from the bucket for the phase.
     */
    public boolean remove(RenderPhase phase, T item) {
        final int i = indexOf(phase);
        return buckets[i].remove(item);
    }

    /**
     * Removes the items of the phase's bucket that match the filter.
     */
    public void removeIfInPhase(RenderPhase phase, Predicate<T> filter) {
        final int i = indexOf(phase);
        // Only this phase's bucket is filtered; other buckets are untouched.
        buckets[i].removeIf(filter);
    }

    /**
     * Removes the items of all buckets that match the filter.
     */
    public void removeIfAll(Predicate<T> filter) {
        for (final List<T> b : buckets) {
            b.removeIf(filter);
        }
    }

    /**
     * Returns the set of supported phases.
     */
    public Set<RenderPhase> getPhases() {
        return phaseSet;
    }

    /**
     * Provides an unmodifiable view of all buckets without copying.
     */
    public Collection<List<T>> getBuckets() {
        // Only the outer list is read-only. The buckets inside it can still be modified, and a
        // bucket replaced by setBucket shows up in this view.
        return Collections.unmodifiableList(Arrays.asList(buckets));
    }

    /**
     * Iterates over buckets in phase order along with their respective phase.
     */
    public void forEachBucket(BiConsumer<RenderPhase, List<T>> consumer) {
        for (int i = 0; i < buckets.length; i++) {
            consumer.accept(phases[i], buckets[i]);
        }
    }

    /**
     * Iterates over all items in buckets in phase order along with their respective phase.
     */
    public void forEachEntry(BiConsumer<RenderPhase, T> consumer) {
        for (int i = 0; i < buckets.length; i++) {
            final RenderPhase phase = phases[i];
            for (final T item : buckets[i]) {
                consumer.accept(phase, item);
            }
        }
    }

    public void forEachInPhase(RenderPhase phase, Consumer<T> consumer) {
        final int i = indexOf(phase);
        for (final T item : buckets[i]) {
            consumer.accept(item);
        }
    }

    /**
     * Iterates over items in buckets in phase order along with their respective
     * phase, collecting the results.
     */
    public <R> List<R> mapEntries(BiFunction<RenderPhase, T, R> mapper) {
        final List<R> results = new ArrayList<>();

        for (int i = 0; i < buckets.length; i++) {
            final RenderPhase phase = phases[i];
            for (final T item : buckets[i]) {
                final R result = mapper.apply(phase, item);
                results.add(result);
            }
        }

        return results;
    }

    /**
     * Returns a stream of the items of all buckets in phase order.
     * The stream is backed directly by the buckets.
     */
    public Stream<T> stream() {
        // Lazy: items are read from the buckets when the stream is consumed, not when it is
        // created.
        return Arrays.stream(buckets).flatMap(List::stream);
    }

    /** True if all buckets are empty. */
    public boolean isEmpty() {
        for (final List<T> b : buckets) {
            if (!b.isEmpty()) return false;
        }
        return true;
    }

    /** Count of buckets that are not empty. */
    public int countNonEmptyPhases() {
        int i = 0;
        for (final List<T> b : buckets) {
            if (!b.isEmpty()) ++i;
        }
        return i;
    }

    /**
     * Count of all items across all buckets.
     */
    public int size() {
        int i = 0;
        for (final List<T> b : buckets) {
            i += b.size();
        }
        return i;
    }

    /**
     * Clears all buckets.
     */
    public void clear() {
        for (final List<T> b : buckets) {
            b.clear();
        }
    }

    /**
     * Clears the bucket of a single phase.
     */
    public void clearPhase(RenderPhase phase) {
        final int i = indexOf(phase);
        buckets[i].clear();
    }

    /**
     * Replaces the bucket of a phase.
     *
     * @param phase   bucket to replace
     * @param newList list that becomes the bucket
     */
    public void setBucket(RenderPhase phase, List<T> newList) {
        // newList is stored as given, not copied, so later changes by the caller show up in the
        // bucket. Its order is not checked against the comparator.
        if (newList == null) {
            throw new IllegalArgumentException("newList cannot be null");
        }
        final int i = indexOf(phase);
        buckets[i] = newList;
    }

    /**
     * A null phase fails on ordinal() with a NullPointerException rather than an
     * IllegalArgumentException.
     */
    private int indexOf(RenderPhase phase) {
        final int i = phaseIndex[phase.ordinal()];
        if (i < 0) {
            throw new IllegalArgumentException("Phase not supported: " + phase);
        }
        return i;
    }
}
