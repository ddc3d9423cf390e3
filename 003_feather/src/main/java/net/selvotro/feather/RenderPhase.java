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
 * Lifecycle phases of the rendering framework, ordered by their ids.
 */
public enum RenderPhase {
    /**
     * Ids must stay unique: the lookup map keeps one phase per id, and gaps in the numbering make
     * next() and previous() return INVALID_PHASE.
     */
    FRAME_START(0),
    WORLD_AFTER_SETUP(1),
    WORLD_AFTER_OPAQUE_BLOCKS(2),
    WORLD_AFTER_ENTITIES(3),
    WORLD_AFTER_TRANSLUCENCY(4),
    WORLD_END(5),
    COMPOSITE_END(6),

    UI_START(7),
    @Deprecated
    UI_AFTER_HUD(8),
    @Deprecated
    UI_AFTER_OVERLAY(9),
    UI_BEFORE_POST_BLUR(10),
    UI_END(20),

    FRAME_END(100),
    /**
     * <b> Reserved first id for non executable pipeline events</b>
     */
    NON_EXECUTABLE_PHASES_START(Integer.MAX_VALUE - 255),
    CUSTOM_PASS(Integer.MAX_VALUE - 2),
    /**
     * Fallback returned for unknown ids.
     */
    INVALID_PHASE(Integer.MAX_VALUE - 1),

    __RENDER_GRAPH_START(Integer.MAX_VALUE);

    private static Int2ObjectMap<RenderPhase> phaseMap;

    static {
        // Enum constants exist before this block runs, so values() is complete here.
        Int2ObjectMap<RenderPhase> tempMap = new Int2ObjectOpenHashMap<>(values().length, 0.75f);
        for (RenderPhase phase : RenderPhase.values()) {
            // A duplicated id would silently replace the earlier phase in the map.
            tempMap.put(phase.id, phase);
        }
        phaseMap = Int2ObjectMaps.unmodifiable(tempMap);
    }

    public static RenderPhase fromId(int id) {
        // Any id without a phase, including gaps such as 11 to 19, gives INVALID_PHASE rather than
        // null.
        return phaseMap.getOrDefault(id, INVALID_PHASE);
    }

    private final int id;

    RenderPhase(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
    }

    /**
     * Compares ids of two phases.
     *
     * @param other other phase to compare to.
     * @return the result of comparing the id of this with the id of the other.
     */
    public int compareById(RenderPhase other) {
        return Integer.compare(this.id, other.id);
    }

    /**
     * Tests if the id of this phase is lower than the id of another.
     *
     * @param other other phase to test relative to.
     * @return true if id of this is lower than the other.
     */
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

    /**
     * Checks if the phase is within the provided phase bounds (lower bound inclusive, upper bound exclusive).
     */
    public boolean within(RenderPhase lowerBound, RenderPhase upperBound) {
        // Example: within(WORLD_AFTER_SETUP, WORLD_END) accepts ids 1 to 4 and rejects WORLD_END
        // itself.
        return this.id >= lowerBound.id && this.id < upperBound.id;
    }

    /**
     * Checks if the phase is within the provided phase bounds (full inclusive).
     */
    public boolean withinIncluding(RenderPhase lowerBound, RenderPhase upperBound) {
        return this.id >= lowerBound.id && this.id <= upperBound.id;
    }


    /**
     * Checks if the phase exists in the provided set.
     */
    public boolean within(Set<RenderPhase> phases) {
        // Matches by identity; an empty set always gives false.
        for (RenderPhase phase : phases) {
            if (phase == this) return true;
        }
        return false;
    }

    /**
     * Checks if the provided phase is within the world pass.
     */
    public static boolean withinWorld(RenderPhase phase) {
        // The upper bound is exclusive, so WORLD_END is not part of the world pass.
        return phase.within(RenderPhase.WORLD_AFTER_SETUP, RenderPhase.WORLD_END);
    }

    /**
     * Checks if the provided phase is within the ui pass.
     */
    public static boolean withinUi(RenderPhase phase) {
        // Both bounds are included: ids 7 to 10 and UI_END at 20, the deprecated phases among
        // them.
        return phase.withinIncluding(RenderPhase.UI_START, RenderPhase.UI_END);
    }

    /**
     * Simply decrements the id of this phase by one
     *
     * @return the predecessor (id - 1), or the {@link RenderPhase#INVALID_PHASE} if id - 1 < 0
     */
    public RenderPhase previous() {
        // Example: previous() of UI_END looks up id 19, which has no phase, so INVALID_PHASE comes
        // back, not UI_BEFORE_POST_BLUR.
        final int prevId = this.id - 1;
        if (prevId < FRAME_START.id) {
            return RenderPhase.INVALID_PHASE;
        }

        return RenderPhase.fromId(prevId);
    }

    /**
     * Simply increments the id of this phase by one
     *
     * @return the successor (id + 1), or the {@link RenderPhase#INVALID_PHASE} if id + 1 >= an internal phase
     */
    public RenderPhase next() {
        final int prevId = this.id + 1;
        // Stepping never reaches INVALID_PHASE or __RENDER_GRAPH_START; on __RENDER_GRAPH_START
        // the addition wraps to Integer.MIN_VALUE, which also ends at INVALID_PHASE through the
        // lookup.
        if (prevId >= INVALID_PHASE.id) {
            return RenderPhase.INVALID_PHASE;
        }

        return RenderPhase.fromId(prevId);
    }

    /**
     * Returns an array containing all render phases between (lowerBound inclusive,
     * upperBound exclusive), ordered in their natural order
     */
    public static RenderPhase[] phasesWithin(RenderPhase lowerBound, RenderPhase upperBound) {
        var phasesList = new ArrayList<RenderPhase>();
        // Iterating the sorted list keeps the result in id order, whatever the declaration order.
        for (RenderPhase renderPhase : RenderPhase.getSortedPhases()) {
            if (renderPhase.within(lowerBound, upperBound)) {
                phasesList.add(renderPhase);
            }
        }

        return phasesList.toArray(new RenderPhase[0]);
    }

    /**
     * Returns an array containing all render phases between (lowerBound inclusive,
     * upperBound inclusive), ordered in their natural order
     */
    public static RenderPhase[] phasesWithinIncluding(RenderPhase lowerBound, RenderPhase upperBound) {
        var phasesList = new ArrayList<RenderPhase>();
        for (RenderPhase renderPhase : RenderPhase.getSortedPhases()) {
            if (renderPhase.withinIncluding(lowerBound, upperBound)) {
                phasesList.add(renderPhase);
            }
        }

        return phasesList.toArray(new RenderPhase[0]);
    }

    /**
     * Returns an array containing all phases within the world pass in their natural order.
     */
    public static RenderPhase[] worldPhases() {
        return RenderPhase.phasesWithin(RenderPhase.WORLD_AFTER_SETUP, RenderPhase.WORLD_END);
    }

    /**
     * Returns an array containing all phases within the ui pass in their natural order.
     */
    public static RenderPhase[] uiPhases() {
        return RenderPhase.phasesWithinIncluding(RenderPhase.UI_START, RenderPhase.UI_END);
    }

    /**
     * Returns an array containing all phases within the world pass and the ui pass in their natural order.
     */
    public static RenderPhase[] worldAndUiPhases() {
        // World phases come first, then UI phases; the two ranges do not overlap, so nothing is
        // listed twice.
        var phases = new ArrayList<RenderPhase>();

        phases.addAll(List.of(worldPhases()));
        phases.addAll(List.of(uiPhases()));

        return phases.toArray(RenderPhase[]::new);
    }


    /**
     * @return true if this phase belongs to the world pass
     */
    public boolean withinWorld() {
        return RenderPhase.withinWorld(this);
    }


    /**
     * @return true if this phase belongs to the ui pass
     */
    public boolean withinUi() {
        return RenderPhase.withinUi(this);
    }

    /**
     * Comparator that compares render phases based on declaration ids in this enum.
     *
     * @see RenderPhase#lessThan(RenderPhase)
     * @see RenderPhase#greaterThan(RenderPhase)
     * @see RenderPhase#compareById(RenderPhase)
     */
    public static final Comparator<RenderPhase> BY_ID = Comparator.comparingInt(RenderPhase::getId);

    /**
     * Must stay below BY_ID: static fields initialise in text order, and the sort needs BY_ID
     * already set.
     */
    private static final List<RenderPhase> SORTED_PHASES = Functions.tap(new ArrayList<>(List.of(values())),
            list -> list.sort(BY_ID));


    /**
     * Returns the shared list itself, sorted once at class load.
     */
    public static Collection<RenderPhase> getSortedPhases() {
        return SORTED_PHASES;
    }
}
