/*
 * Orders rendering phases by their integer ids and answers range and neighbour queries over that
 * order. A static map built from values() resolves ids back to constants, and SORTED_PHASES,
 * sorted with BY_ID, drives previous, next and the phasesWithin helpers. Ranges come in two forms:
 * within excludes the end phase and withinIncluding includes it. That is why world checks stop
 * before WORLD_END while GUI checks include GUI_END.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Named phases of the rendering pipeline, from frame start through GUI and frame end.
 *
 * <p>Each phase has an integer {@link #id} used for ordering and range checks. Phases are grouped
 * into world rendering ({@link #WORLD_AFTER_SETUP} through {@link #WORLD_END}), GUI rendering ({@link
 * #GUI_START} through {@link #GUI_END}), and special phases ({@link #FRAME_START}, {@link
 * #FRAME_END}, {@link #NON_EXECUTABLE_PHASES_START}, {@link #INVALID_PHASE}).
 */
public enum RenderPhase {
    /**
     * Ids have gaps, so code that converts ids must go through fromId rather than assume
     * consecutive numbers.
     */
    FRAME_START(0),
    WORLD_AFTER_SETUP(1),
    WORLD_AFTER_OPAQUE_BLOCKS(2),
    WORLD_AFTER_ENTITIES(3),
    WORLD_AFTER_TRANSLUCENCY(4),
    @Deprecated
    WORLD_END(5),
    COMPOSITE_END(6),
    GUI_START(7),
    GUI_INVENTORY_PLAYER_PIP(10),
    GUI_BEFORE_PRE_BLUR(20),
    GUI_BEFORE_POST_BLUR(30),
    GUI_END(40),
    FRAME_END(100),
    NON_EXECUTABLE_PHASES_START(Integer.MAX_VALUE - 255),
    INVALID_PHASE(Integer.MAX_VALUE - 1),
    __RENDER_GRAPH_START(Integer.MAX_VALUE);

    private static Int2ObjectMap<RenderPhase> phaseMap;

    static {
        final var tmp = new Int2ObjectOpenHashMap<RenderPhase>(values().length, 0.75f);
        for (RenderPhase value : values()) {
            tmp.put(value.id, value);
        }
        phaseMap = Int2ObjectMaps.unmodifiable(tmp);
    }

    public static RenderPhase fromId(int id) {
        // An id with no constant, such as 8, resolves to INVALID_PHASE rather than null.
        return phaseMap.getOrDefault(id, INVALID_PHASE);
    }

    public static final Comparator<RenderPhase> BY_ID = Comparator.comparingInt(RenderPhase::getId);

    private final int id;

    RenderPhase(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public int compareById(RenderPhase other) {
        return Integer.compare(this.id, other.id);
    }

    public boolean lessThan(RenderPhase other) {
        return this.id < other.id;
    }

    public boolean greaterThan(RenderPhase other) {
        return this.id > other.id;
    }

    public boolean greaterOrEqualThan(RenderPhase other) {
        return this.id >= other.id;
    }

    public boolean lessOrEqualThan(RenderPhase other) {
        return this.id <= other.id;
    }

    // start -> start, but end -> end - 1
    public boolean within(RenderPhase start, RenderPhase end) {
        return this.id >= start.id && this.id < end.id;
    }

    // Inclusive on end
    public boolean withinIncluding(RenderPhase start, RenderPhase end) {
        return this.id >= start.id && this.id <= end.id;
    }

    public boolean within(Set<RenderPhase> allowed) {
        // Linear scan comparing by identity, independent of the set's own lookup.
        for (var phase : allowed) {
            if (phase == this) {
                return true;
            }
        }
        return false;
    }

    public static boolean withinWorld(RenderPhase phase) {
        // Half-open: ids 1 through 4 count as world, so WORLD_END and COMPOSITE_END do not.
        return phase.within(WORLD_AFTER_SETUP, WORLD_END);
    }

    public RenderPhase previous() {
        // Returns null for FRAME_START, the phase with the lowest id.
        RenderPhase last = null;
        for (var phase : getSortedPhases()) {
            if (phase == this) {
                return last;
            }

            last = phase;
        }

        return null;
    }

    public static boolean withinGui(RenderPhase phase) {
        return phase.withinIncluding(GUI_START, GUI_END);
    }

    /**
     * Returns null for __RENDER_GRAPH_START; FRAME_END is followed by NON_EXECUTABLE_PHASES_START.
     */
    public RenderPhase next() {
        boolean hasReachedThis = false;
        for (var phase : getSortedPhases()) {
            if (hasReachedThis) {
                return phase;
            }

            if (phase == this) {
                hasReachedThis = true;
            }
        }

        return null;
    }

    public static RenderPhase[] phasesWithin(RenderPhase start, RenderPhase end) {
        final List<RenderPhase> phases = new ArrayList<>();
        for (var phase : getSortedPhases()) {
            if (phase.within(start, end)) {
                phases.add(phase);
            }
        }
        // Results keep ascending id order because they are collected from SORTED_PHASES.
        return phases.toArray(new RenderPhase[] {});
    }

    public static RenderPhase[] phasesWithinIncluding(RenderPhase start, RenderPhase end) {
        final List<RenderPhase> phases = new ArrayList<>();
        for (var phase : getSortedPhases()) {
            if (phase.withinIncluding(start, end)) {
                phases.add(phase);
            }
        }
        return phases.toArray(new RenderPhase[] {});
    }

    public static RenderPhase[] worldPhases() {
        return RenderPhase.phasesWithin(RenderPhase.WORLD_AFTER_SETUP, RenderPhase.WORLD_END);
    }

    public static RenderPhase[] guiPhases() {
        return RenderPhase.phasesWithinIncluding(RenderPhase.GUI_START, RenderPhase.GUI_END);
    }

    public static RenderPhase[] phasesWithinExcluding(
            RenderPhase start, RenderPhase end, RenderPhase... exclude) {
        // Set.of throws if exclude holds duplicate or null entries.
        final Set<RenderPhase> toExclude = Set.of(exclude);
        final List<RenderPhase> phases = new ArrayList<>();
        for (var phase : getSortedPhases()) {
            // Unlike phasesWithin, both ends are inclusive here.
            if (phase.withinIncluding(start, end) && !toExclude.contains(phase)) {
                phases.add(phase);
            }
        }
        return phases.toArray(new RenderPhase[] {});
    }

    public static RenderPhase[] worldAndUiPhases() {
        final var phases = new ArrayList<RenderPhase>();
        // World phases come first, then GUI: ids 1, 2, 3, 4, 7, 10, 20, 30, 40. COMPOSITE_END
        // belongs to neither group.
        phases.addAll(List.of(worldPhases()));
        phases.addAll(List.of(guiPhases()));
        return phases.toArray(RenderPhase[]::new);
    }

    public boolean withinWorld() {
        return RenderPhase.withinWorld(this);
    }

    public boolean withinGui() {
        return RenderPhase.withinGui(this);
    }

    public boolean allowsOutOfOrderExecution() {
        // True for GUI_INVENTORY_PLAYER_PIP alone.
        return this == GUI_INVENTORY_PLAYER_PIP;
    }

    public static Collection<RenderPhase> getSortedPhases() {
        // Returns the shared list itself, not a copy.
        return SORTED_PHASES;
    }

    /**
     * Must stay declared after BY_ID: static fields initialize in textual order, and BY_ID would
     * still be null if this sort ran first. Because the constants are declared in ascending id
     * order, the sorted result matches values() order.
     */
    private static final List<RenderPhase> SORTED_PHASES = FutureUtils.apply(new ArrayList<>(List.of(values())), phases -> phases.sort(RenderPhase.BY_ID));

    @Override
    public String toString() {
        return name();
    }
}
