package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * A container similar to PhaseBuckets but holding at most one item per phase.
 *
 * <p>The supported phases are fixed at construction. Any operation passing a phase
 * that is not supported throws an {@link IllegalArgumentException}.
 */
public final class PhasedSlots<T> {


    /**
     * Object[] because a generic T[] cannot be created; reads cast back to T.
     */
    private final Object[] slots;

    /**
     * Maps a phase ordinal to a slot position; -1 marks an unsupported phase.
     */
    private final int[] phaseIndex;
    private final RenderPhase[] phases;
    private final Set<RenderPhase> phaseSet;

    /**
     * Same phase rules as PhaseBuckets: nulls and duplicates are dropped, at least one phase is
     * required, and phases are ordered by BY_ID.
     */
    public PhasedSlots(RenderPhase... phaseArray) {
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
        phaseArr.sort(RenderPhase.BY_ID);
        final int n = phaseArr.size();

        slots = new Object[n];
        phaseIndex = new int[RenderPhase.values().length];
        Arrays.fill(phaseIndex, -1);
        phases = new RenderPhase[n];

        for (int i = 0; i < n; i++) {
            final RenderPhase phase = phaseArr.get(i);
            phaseIndex[phase.ordinal()] = i;
            phases[i] = phase;
            slots[i] = null;
        }

        // A separate copy of the local set, wrapped so that getPhases callers cannot change it.
        this.phaseSet = Collections.unmodifiableSet(EnumSet.copyOf(phaseSet));
    }

    /** Get the current contents of the slot or null, if none. */
    public T get(RenderPhase phase) {
        // An empty slot returns null; an unsupported phase throws instead.
        final int index = indexOf(phase);
        //noinspection unchecked
        return  (T) slots[index];
    }

    /** Set or replace the contents of the slot. */
    public void set(RenderPhase phase, T item) {
        // Setting null is the same as clearSlot, so has then returns false.
        final int i = indexOf(phase);
        slots[i] = item;
    }

    public boolean has(RenderPhase phase) {
        return slots[indexOf(phase)] != null;
    }

    /** Clears the slot of the phase. */
    public void clearSlot(RenderPhase phase) {
        final int i = indexOf(phase);
        slots[i] = null;
    }

    /** Removes all entries from the container. */
    public void clear() {
        Arrays.fill(slots, null);
    }

    /** Returns the set of supported phases. */
    public Set<RenderPhase> getPhases() {
        return phaseSet;
    }

    /** Returns an unmodifiable copy of the non-null contents. */
    public List<T> values() {
        final List<T> results = new ArrayList<>();

        for (int i = 0; i < slots.length; i++) {
            //noinspection unchecked
            final T t =  (T) slots[i];
            if(t != null) {
                results.add(t);
            }
        }

        return Collections.unmodifiableList(results);
    }

    /**
     * Returns a stream of the non-null contents in phase order.
     * The stream is backed directly by the slots.
     */
    @SuppressWarnings("unchecked")
    public Stream<T> stream() {
        // Lazy: filters the slots when the stream is consumed, not when it is created.
        return Arrays.stream(slots).filter(Objects::nonNull).map(item -> (T)item);
    }

    /**
     * Iterates over non-null contents along with their respective phase.
     */
    @SuppressWarnings("unchecked")
    public void forEachSet(BiConsumer<RenderPhase, T> consumer) {
        for (int i = 0; i < slots.length; i++) {
            //noinspection unchecked
            final T t =  (T) slots[i];
            if(t != null) {
                consumer.accept(phases[i], t);
            }
        }
    }

    /** Nullifies slots based on the given filter.  If filter returns true slot will be nullified. */
    @SuppressWarnings("unchecked")
    public void removeIf(Predicate<T> filter) {
        for (int i = 0; i < slots.length; i++) {
            //noinspection unchecked
            final T t =  (T) slots[i];
            if(t != null && filter.test(t)) {
                slots[i] = null;
            }
        }
    }

    /** True if all slots are null. */
    public boolean isEmpty() {
        for (final Object o : slots) {
            if (o != null) return false;
        }
        return true;
    }

    /** Count of set slots. */
    public int size() {
        int i = 0;
        for (final Object o : slots) {
            if (o != null) ++i;
        }
        return i;
    }

    /**
     * A null phase fails on ordinal() with a NullPointerException rather than an
     * IllegalArgumentException.
     */
    private int indexOf(RenderPhase phase) {
        final int i = this.phaseIndex[phase.ordinal()];
        if (i < 0) {
            throw new IllegalArgumentException("Phase not supported: " + phase);
        }
        return i;
    }
}
