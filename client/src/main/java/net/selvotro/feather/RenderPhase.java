/*
 * Orders render stages by an explicit integer id rather than by declaration order, and answers
 * lookup, range and neighbour questions over those ids. A static block builds an unmodifiable
 * id-to-phase map for fromId. SORTED_PHASES holds every constant sorted by id and drives previous,
 * next and the phasesWithin family. Three lazily filled arrays cache the world, GUI and combined
 * phase lists.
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

public enum RenderPhase {

    FRAME_START(0),

    WORLD_AFTER_SETUP(1),
    WORLD_AFTER_OPAQUE_BLOCKS(2),
    WORLD_AFTER_ENTITIES(3),
    WORLD_AFTER_TRANSLUCENCY(4),

    @Deprecated WORLD_END(5),
    COMPOSITE_END(6),

    GUI_START(7),
    GUI_INVENTORY_PLAYER_PIP(10),
    GUI_BEFORE_PRE_BLUR(20),
    GUI_BEFORE_POST_BLUR(30),
    GUI_END(40),

    FRAME_END(100),
    NON_EXECUTABLE_PHASES_START(2147483392),
    CUSTOM_PASS(2147483645),
    INVALID_PHASE(2147483646),
    __RENDER_GRAPH_START(Integer.MAX_VALUE);

    /**
     * Assigned only in the static block below; after that it is read-only.
     */
    private static Int2ObjectMap<RenderPhase> phaseMap;
    private final int id;
    /**
     * Each of the three caches is null until its accessor first runs; after that the same array
     * object is returned on every call.
     */
    private static RenderPhase[] cachedWorldPhases = null;
    private static RenderPhase[] cachedGuiPhases = null;
    private static RenderPhase[] cachedWorldAndUiPhases = null;

    static {
        // Sized to the constant count; every id is distinct, so each put adds a new key and none
        // is overwritten.
        Int2ObjectOpenHashMap<RenderPhase> m = new Int2ObjectOpenHashMap<>(RenderPhase.values().length, .75f);

        for (RenderPhase phase : RenderPhase.values()) {
            m.put(phase.id, phase);
        }

        phaseMap = Int2ObjectMaps.unmodifiable(m);
    }

    public static RenderPhase fromId(int id) {
        // Unknown ids map to INVALID_PHASE, not null: fromId(8) returns INVALID_PHASE because no
        // constant has id 8.
        return phaseMap.getOrDefault(id, INVALID_PHASE);
    }

    RenderPhase(int id) {
        this.id = id;
    }

    public int getId() {
        return this.id;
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

    public boolean isGuiPhase() {
        return this.withinIncluding(RenderPhase.GUI_START, RenderPhase.GUI_END);
    }

    /**
     * The upper bound is excluded: WORLD_END (5) is not within(WORLD_AFTER_SETUP, WORLD_END),
     * while WORLD_AFTER_TRANSLUCENCY (4) is.
     */
    public boolean within(RenderPhase min, RenderPhase max) {
        return this.id >= min.id && this.id < max.id;
    }

    public boolean withinIncluding(RenderPhase min, RenderPhase max) {
        return this.id >= min.id && this.id <= max.id;
    }

    /**
     * Matches by identity in a linear scan over the set.
     */
    public boolean within(Set<RenderPhase> phases) {
        for (RenderPhase phase : phases) {
            if (phase == this) {
                return true;
            }
        }
        return false;
    }

    public static RenderPhase hudBelowBlur() {
        // Returns GUI_BEFORE_PRE_BLUR (20) while a screen is open and GUI_END (40) otherwise.
        return MinecraftHelper.getCurrentScreen() != null ? RenderPhase.GUI_BEFORE_PRE_BLUR : RenderPhase.GUI_END;
    }

    public static boolean withinWorld(RenderPhase phase) {
        return phase.within(RenderPhase.WORLD_AFTER_SETUP, RenderPhase.WORLD_END);
    }

    /**
     * Walks the id-sorted list, so FRAME_START yields null and GUI_INVENTORY_PLAYER_PIP yields
     * GUI_START.
     */
    public RenderPhase previous() {
        RenderPhase previous = null;
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            if (phase == this) {
                return previous;
            }
            previous = phase;
        }
        return null;
    }

    public static boolean withinGui(RenderPhase phase) {
        return phase.withinIncluding(RenderPhase.GUI_START, RenderPhase.GUI_END);
    }

    /**
     * __RENDER_GRAPH_START has no successor and yields null; FRAME_END yields
     * NON_EXECUTABLE_PHASES_START.
     */
    public RenderPhase next() {
        boolean found = false;
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            if (found) {
                return phase;
            }
            if (phase == this) {
                found = true;
            }
        }
        return null;
    }

    public static RenderPhase[] phasesWithin(RenderPhase from, RenderPhase to) {
        List<RenderPhase> phases = new ArrayList<>();
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            if (phase.within(from, to)) {
                phases.add(phase);
            }
        }
        return phases.toArray(new RenderPhase[0]);
    }

    public static RenderPhase[] phasesWithinIncluding(RenderPhase from, RenderPhase to) {
        List<RenderPhase> phases = new ArrayList<>();
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            if (phase.withinIncluding(from, to)) {
                phases.add(phase);
            }
        }
        return phases.toArray(new RenderPhase[0]);
    }

    public static RenderPhase[] worldPhases() {
        if (cachedWorldPhases == null) {
            // Yields the four phases with ids 1 to 4; WORLD_END is left out by the exclusive
            // bound.
            cachedWorldPhases = RenderPhase.phasesWithin(RenderPhase.WORLD_AFTER_SETUP, RenderPhase.WORLD_END);
        }
        return cachedWorldPhases;
    }

    public static RenderPhase[] guiPhases() {
        if (cachedGuiPhases == null) {
            // Yields the five phases with ids 7, 10, 20, 30 and 40, both bounds included.
            cachedGuiPhases = RenderPhase.phasesWithinIncluding(RenderPhase.GUI_START, RenderPhase.GUI_END);
        }
        return cachedGuiPhases;
    }

    public static RenderPhase[] phasesWithinExcluding(RenderPhase from, RenderPhase to, RenderPhase... exclude) {
        // Set.of throws if exclude holds a null or the same phase twice.
        Set<RenderPhase> excludeSet = Set.of(exclude);
        List<RenderPhase> phases = new ArrayList<>();
        for (RenderPhase phase : RenderPhase.getSortedPhases()) {
            if (phase.withinIncluding(from, to) && !excludeSet.contains(phase)) {
                phases.add(phase);
            }
        }
        return phases.toArray(new RenderPhase[0]);
    }

    public static RenderPhase[] worldAndUiPhases() {
        if (cachedWorldAndUiPhases == null) {
            RenderPhase[] w = RenderPhase.worldPhases();
            RenderPhase[] g = RenderPhase.guiPhases();
            // With four world phases and five GUI phases the array has nine entries, world phases
            // first.
            RenderPhase[] combined = new RenderPhase[w.length + g.length];
            System.arraycopy(w, 0, combined, 0, w.length);
            System.arraycopy(g, 0, combined, w.length, g.length);
            cachedWorldAndUiPhases = combined;
        }
        return cachedWorldAndUiPhases;
    }

    public boolean withinWorld() {
        return RenderPhase.withinWorld(this);
    }

    public boolean withinGui() {
        return RenderPhase.withinGui(this);
    }

    public boolean allowsOutOfOrderExecution() {
        // Only GUI_INVENTORY_PLAYER_PIP returns true.
        return this == RenderPhase.GUI_INVENTORY_PLAYER_PIP;
    }

    @Override
    public String toString() {
        return this.name();
    }

    /**
     * Must stay declared above SORTED_PHASES: static fields initialize in text order, and the sort
     * below reads BY_ID.
     */
    public static final Comparator<RenderPhase> BY_ID = Comparator.comparingInt(RenderPhase::getId);

    /**
     * Sorting a copy of values() by id keeps the order right even where declaration order and id
     * order differ.
     */
    private static final List<RenderPhase> SORTED_PHASES =
            FunctionUtils.applyConsumer(
                    new ArrayList<>(List.of(RenderPhase.values())),
                    list -> list.sort(BY_ID)
            );

    public static Collection<RenderPhase> getSortedPhases() {
        return SORTED_PHASES;
    }
}
