package net.selvotro.feather;

import java.util.Collections;
import java.util.Map;

import lombok.Getter;

/**
 * Result of a defragmentation operation.
 * <p>
 * Contains information about what was moved and freed during the defragmentation.
 */
@Getter
public final class DefragResult {
    /**
     * One shared instance with empty relocations and zero counts and utilization. hasChanges() and
     * isImproved() are both false for it.
     */
    private static final DefragResult NO_OP = new DefragResult(
            Collections.emptyMap(), 0, 0, 0f, 0f);

    /**
     * Map of old index to new index.
     */
    private final Map<Integer, Integer> relocations;

    /**
     * Number of pages that were freed.
     */
    private final int pagesFreed;

    /**
     * Utilization before defrag.
     */
    private final float utilizationBefore;
    /**
     * Utilization after defrag.
     */
    private final float utilizationAfter;
    private final int relocatedCount;

    public DefragResult(Map<Integer, Integer> relocations, int relocatedCount,
                        int pagesFreed, float utilizationBefore, float utilizationAfter) {
        // This is a read-only view of the caller's map, not a copy. Later changes to that map show
        // through here.
        this.relocations = Collections.unmodifiableMap(relocations);
        this.relocatedCount = relocatedCount;
        this.pagesFreed = pagesFreed;
        this.utilizationBefore = utilizationBefore;
        this.utilizationAfter = utilizationAfter;
    }

    public static DefragResult noOp() {
        return NO_OP;
    }

    /**
     * relocatedCount is taken from the map size, and pagesFreed is always 0 here.
     */
    public static DefragResult of(Map<Integer, Integer> relocations,
                                  float utilizationBefore, float utilizationAfter) {
        return new DefragResult(
                relocations, relocations.size(), 0,
                utilizationBefore, utilizationAfter);
    }

    public boolean hasChanges() {
        return !relocations.isEmpty();
    }

    /**
     * Remap an old index to its new index.
     *
     * @param oldIndex The original index
     * @return The new index, or the original if not relocated
     */
    public int remap(int oldIndex) {
        // Indices absent from the map map to themselves. With {3→1}, remap(3) is 1 and remap(5) is
        // 5.
        return relocations.getOrDefault(oldIndex, oldIndex);
    }

    /**
     * Can be negative. For example, 0.6 before and 0.8 after gives about 0.2.
     */
    public float getUtilizationGain() {
        return utilizationAfter - utilizationBefore;
    }

    public boolean isImproved() {
        return utilizationAfter > utilizationBefore;
    }

    @Override
    public String toString() {
        // Decided only by relocations, so a result with freed pages but no relocations still
        // prints no-op.
        if (!hasChanges()) {
            return "DefragmentationResult{no-op}";
        }
        return "DefragmentationResult{" +
                "relocated=" + relocatedCount +
                ", pagesFreed=" + pagesFreed +
                ", utilization=" + String.format("%.1f%%→%.1f%%", utilizationBefore * 100, utilizationAfter * 100) +
                '}';
    }
}
