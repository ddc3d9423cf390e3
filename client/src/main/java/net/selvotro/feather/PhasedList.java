/*
 * Keeps one list per selected render phase in a compact array, with a lookup table from phase
 * ordinal to slot. Every per-phase call goes through requireIndex, which throws for a phase that
 * was not selected. Iteration over the whole container (forEach, map, stream) follows slot order,
 * which is phase-id order. addSorted inserts by the phase's own comparator, or by the default
 * comparator when the phase has none.
 */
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

/**
 * A container that groups elements of type {@code T} by {@link RenderPhase}.
 *
 * <p>Only the phases passed to the constructor are stored; query others with {@link #hasPhase} first.
 * A per-phase {@link Comparator} can keep each list sorted on insertion (see {@link #addSorted}).
 *
 * @param <T> the element type
 */
public class PhasedList<T> {

    /**
     * Slot i holds the elements of phases[i]. Each slot starts as an ObjectArrayList, and setList
     * can replace it.
     */
    private final List<T>[] phaseLists;
    /**
     * Sized to every RenderPhase and indexed by ordinal. A value of -1 marks a phase that has no
     * slot.
     */
    private final int[] phaseIndices;
    private final RenderPhase[] phases;
    private final Set<RenderPhase> phaseSet;
    private Comparator<T> defaultComparator = null;
    /**
     * Indexed by ordinal, not by slot, and sized to every RenderPhase. setPhaseComparator only
     * fills entries for selected phases.
     */
    private final Comparator<T>[] phaseComparators;

    public PhasedList(RenderPhase... selectedPhases) {
        // Null entries are dropped below, so an array that holds only nulls passes this check but
        // fails the next one.
        if (selectedPhases == null || selectedPhases.length == 0) {
            throw new IllegalArgumentException("At least one FRenderPhase must be specified");
        }

        // Use EnumSet for deduplication and natural ordering
        EnumSet<RenderPhase> dedup = EnumSet.noneOf(RenderPhase.class);
        for (RenderPhase p : selectedPhases) {
            if (p != null) dedup.add(p);
        }

        if (dedup.isEmpty()) {
            throw new IllegalArgumentException("At least one non-null FRenderPhase is required");
        }

        // Convert to ArrayList for index access, ordered by phase id
        List<RenderPhase> sorted = new ArrayList<>(dedup);
        // The EnumSet gives ordinal order. This sort turns it into id order, and that order fixes
        // the slot layout and the order of iteration.
        sorted.sort(RenderPhase.BY_ID);

        final int count = sorted.size();
        @SuppressWarnings("unchecked")
        List<T>[] lists = new List[count];
        this.phaseLists = lists;

        // Build mapping arrays
        this.phaseIndices = new int[RenderPhase.values().length];
        Arrays.fill(phaseIndices, -1);
        this.phases = new RenderPhase[count];
        for (int i = 0; i < count; i++) {
            RenderPhase phase = sorted.get(i);
            phaseIndices[phase.ordinal()] = i;
            phases[i] = phase;
            phaseLists[i] = new ObjectArrayList<>();
        }

        // Store the set as unmodifiable (already naturally ordered by EnumSet)
        this.phaseSet = Collections.unmodifiableSet(EnumSet.copyOf(dedup));
        this.phaseComparators = new Comparator[RenderPhase.values().length];
    }

    public PhasedList(RenderPhase from, RenderPhase to) {
        this(RenderPhase.phasesWithin(from, to));
    }

    public void setComparator(Comparator<T> comparator) {
        this.defaultComparator = comparator;
    }

    public void setPhaseComparator(RenderPhase phase, Comparator<T> comparator) {
        requireIndex(phase);
        this.phaseComparators[phase.ordinal()] = comparator;
    }

    private Comparator<T> comparatorFor(RenderPhase phase) {
        Comparator<T> phaseComp = phaseComparators[phase.ordinal()];
        return phaseComp != null ? phaseComp : defaultComparator;
    }

    public List<T> getList(RenderPhase phase) {
        int i = requireIndex(phase);
        // Returns the stored list itself, not a copy. Changes made through it change the
        // container.
        return phaseLists[i];
    }

    public void add(RenderPhase phase, T value) {
        int i = requireIndex(phase);
        phaseLists[i].add(value);
    }

    /**
     * Binary search assumes the list is already sorted by the same comparator, so mixing add and
     * addSorted on one phase breaks the order. For example, with [1,3,5] and value 4, binarySearch
     * returns -3, so pos becomes 2 and the list becomes [1,3,4,5]. With no comparator, or an empty
     * list, the value is simply appended.
     */
    public void addSorted(RenderPhase phase, T value) {
        int i = requireIndex(phase);
        List<T> list = phaseLists[i];
        Comparator<T> comp = comparatorFor(phase);
        if (comp == null || list.isEmpty()) {
            list.add(value);
        } else {
            int pos = Collections.binarySearch(list, value, comp);
            if (pos < 0) pos = -pos - 1;
            list.add(pos, value);
        }
    }

    public void addAll(RenderPhase phase, Collection<T> values) {
        int i = requireIndex(phase);
        phaseLists[i].addAll(values);
    }

    /**
     * Each value gets its own binary search and insert, so the list stays sorted after every step.
     */
    public void addAllSorted(RenderPhase phase, Collection<T> values) {
        for (T v : values) addSorted(phase, v);
    }

    public boolean remove(RenderPhase phase, T value) {
        int i = requireIndex(phase);
        // Removes only the first element equal to the value, and reports whether one was found.
        return phaseLists[i].remove(value);
    }

    public void removeIf(RenderPhase phase, java.util.function.Predicate<T> predicate) {
        int i = requireIndex(phase);
        phaseLists[i].removeIf(predicate);
    }

    public void removeIfAll(java.util.function.Predicate<T> predicate) {
        for (List<T> list : phaseLists) list.removeIf(predicate);
    }

    public Set<RenderPhase> getPhases() {
        return phaseSet;
    }

    /**
     * Only the outer view is unmodifiable. The inner lists it exposes can still be changed.
     */
    public Collection<List<T>> getAllLists() {
        return Collections.unmodifiableList(Arrays.asList(phaseLists));
    }

    // Iteration operations

    public void forEachList(BiConsumer<RenderPhase, List<T>> consumer) {
        for (int i = 0; i < phaseLists.length; i++) {
            consumer.accept(phases[i], phaseLists[i]);
        }
    }

    public void forEach(BiConsumer<RenderPhase, T> consumer) {
        for (int i = 0; i < phaseLists.length; i++) {
            RenderPhase phase = phases[i];
            for (T value : phaseLists[i]) consumer.accept(phase, value);
        }
    }

    public void forEachInPhase(RenderPhase phase, Consumer<T> consumer) {
        int i = requireIndex(phase);
        for (T value : phaseLists[i]) consumer.accept(value);
    }

    public <R> List<R> map(BiFunction<RenderPhase, T, R> mapper) {
        List<R> out = new ArrayList<>();
        for (int i = 0; i < phaseLists.length; i++) {
            RenderPhase phase = phases[i];
            for (T value : phaseLists[i]) out.add(mapper.apply(phase, value));
        }
        return out;
    }

    public Stream<T> stream() {
        return Arrays.stream(phaseLists).flatMap(Collection::stream);
    }

    // Collection operations

    public boolean isEmpty() {
        for (List<T> list : phaseLists) {
            if (!list.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public int size() {
        // Counts non-empty phases, not elements. With phases holding 3 and 0 elements, size is 1
        // while totalSize is 3.
        int count = 0;
        for (List<T> list : phaseLists) {
            if (!list.isEmpty()) {
                count++;
            }
        }
        return count;
    }

    public int totalSize() {
        int total = 0;
        for (List<T> list : phaseLists) {
            total += list.size();
        }
        return total;
    }

    public void clear() {
        for (List<T> list : phaseLists) list.clear();
    }

    public void clearPhase(RenderPhase phase) {
        int i = requireIndex(phase);
        phaseLists[i].clear();
    }

    /**
     * Stores the given list by reference, so later changes the caller makes to it show up here.
     * addSorted expects the list to be sorted already.
     */
    public void setList(RenderPhase phase, List<T> newList) {
        if (newList == null) {
            throw new IllegalArgumentException("newList cannot be null");
        }
        int i = requireIndex(phase);
        phaseLists[i] = newList;
    }

    public boolean hasPhase(RenderPhase phase) {
        // Unlike requireIndex, returns false instead of throwing for a phase that was not
        // selected.
        int idx = phaseIndices[phase.ordinal()];
        return idx >= 0;
    }

    // Internal helpers

    private int requireIndex(RenderPhase phase) {
        int idx = phaseIndices[phase.ordinal()];
        if (idx < 0) throw new IllegalArgumentException("Phase not supported: " + phase);
        return idx;
    }
}
