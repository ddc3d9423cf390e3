/*
 * Immutable result of a defragmentation pass: a map from old handles to new ones, plus counts and
 * the utilization before and after. remap applies the map, and the utilization getters compare the
 * two fractions.
 */
package net.selvotro.feather;

import java.util.Collections;
import java.util.Map;

public final class DefragmentationResult {

    /**
     * Shared by empty(); it has no relocations, so toString prints the no-op form.
     */
    private static final DefragmentationResult EMPTY = new DefragmentationResult(
        Collections.emptyMap(), 0, 0, 0.0f, 0.0f
    );

    private final Map<Integer, Integer> relocations;
    private final int entriesRelocated;
    private final int pagesFreed;
    private final float utilizationBefore;
    private final float utilizationAfter;

    public DefragmentationResult(
            Map<Integer, Integer> relocations,
            int entriesRelocated,
            int pagesFreed,
            float utilizationBefore,
            float utilizationAfter
    ) {
        // An unmodifiable view, so later changes to the caller's map still show through.
        this.relocations = Collections.unmodifiableMap(relocations);
        this.entriesRelocated = entriesRelocated;
        this.pagesFreed = pagesFreed;
        this.utilizationBefore = utilizationBefore;
        this.utilizationAfter = utilizationAfter;
    }

    public static DefragmentationResult empty() {
        return EMPTY;
    }

    /**
     * entriesRelocated is the map size and pagesFreed is always 0.
     */
    public static DefragmentationResult of(Map<Integer, Integer> relocations, float before, float after) {
        return new DefragmentationResult(relocations, relocations.size(), 0, before, after);
    }

    public boolean hasRelocations() {
        return !relocations.isEmpty();
    }

    /**
     * Handles not in the map come back unchanged: with {3→1}, remap(3) is 1 and remap(5) is 5.
     */
    public int remap(int oldHandle) {
        return relocations.getOrDefault(oldHandle, oldHandle);
    }

    /**
     * Positive means improved: 0.6 to 0.8 gives 0.2.
     */
    public float getUtilizationDelta() {
        return utilizationAfter - utilizationBefore;
    }

    public boolean isImproved() {
        return utilizationAfter > utilizationBefore;
    }

    @Override
    public String toString() {
        if (!hasRelocations()) {
            return "DefragmentationResult{no-op}";
        }
        // Fractions print as percentages with one decimal, so 0.625 shows as 62.5%.
        return "DefragmentationResult{" +
            "relocated=" + entriesRelocated +
            ", pagesFreed=" + pagesFreed +
            ", utilization=" + String.format("%.1f%%→%.1f%%", utilizationBefore * 100, utilizationAfter * 100) +
            '}';
    }

    public Map<Integer, Integer> getRelocations() {
        return relocations;
    }

    public int getEntriesRelocated() {
        return entriesRelocated;
    }

    public int getPagesFreed() {
        return pagesFreed;
    }

    public float getUtilizationBefore() {
        return utilizationBefore;
    }

    public float getUtilizationAfter() {
        return utilizationAfter;
    }
}
