package net.selvotro.feather;

import java.util.Arrays;
import java.util.Optional;

import org.jetbrains.annotations.Nullable;

/**
 * Per-rank storage of one value. Setting a rank overwrites; clearing forgets it
 * so that {@link #firstSet()} skips it.
 */
public class PrioritySlots<T> {

    /**
     * Identity sentinel for "never set or cleared", kept apart from Optional.empty(), which counts
     * as set.
     */
    static final Object UNSET = new Object();

    /**
     * One slot per CascadeOrigin, so getRank must lie in 0 to values().length - 1.
     */
    private final Object[] slots = new Object[CascadeOrigin.values().length];

    public PrioritySlots() {
        Arrays.fill(slots, UNSET);
    }

    public void set(CascadeOrigin priority, Optional<T> value) {
        slots[priority.getRank()] = value;
    }

    public void clear(CascadeOrigin priority) {
        slots[priority.getRank()] = UNSET;
    }

    public boolean isSet(CascadeOrigin priority) {
        return slots[priority.getRank()] != UNSET;
    }

    /** @return the stored value, empty if set to empty, or {@code null} once unset/cleared. */
    @SuppressWarnings("unchecked")
    @Nullable
    public Optional<T> get(CascadeOrigin priority) {
        Object slot = slots[priority.getRank()];
        return slot == UNSET ? null : (Optional<T>) slot;
    }

    /** Same as {@link #get} but as an {@link OptionalState}. */
    @SuppressWarnings("unchecked")
    public OptionalState<T> getResult(CascadeOrigin priority) {
        Object slot = slots[priority.getRank()];
        if (slot == UNSET) return OptionalState.unset();
        return OptionalState.of((Optional<T>) slot);
    }

    /** The first rank in order holding a value, even an empty one, or unset otherwise. */
    @SuppressWarnings("unchecked")
    public OptionalState<T> firstSet() {
        // Lower ranks are checked first, so a rank set to empty hides any higher rank that holds a
        // value.
        for (Object slot : slots) {
            if (slot != UNSET) return OptionalState.of((Optional<T>) slot);
        }
        return OptionalState.unset();
    }
}
