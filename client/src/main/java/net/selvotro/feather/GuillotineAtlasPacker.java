/*
 * Packs rectangles into a fixed-size atlas by guillotine cuts over a list of free rectangles.
 * allocate pads the request on every side and picks the free rectangle where the placement touches
 * the most atlas border and padded allocation edge. It carves the used corner out, puts back up to
 * two leftover strips, then prunes free rectangles lying inside others. release returns an
 * allocation's padded area to the free list and, when merging is enabled, joins free rectangles
 * that share a full edge.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class GuillotineAtlasPacker implements AtlasStats {

    private final int atlasWidth;
    private final int atlasHeight;
    private final int padding;
    private final boolean mergeEnabled;

    private final List<Rect2> freeRects = new ArrayList<>();
    /**
     * Keyed by id; the padded bounds stored here feed scoring and are what release gives back.
     */
    private final Map<Integer, PackedRect> allocations = new HashMap<>();
    private int nextAllocationId = 1;

    public GuillotineAtlasPacker(int atlasWidth, int atlasHeight, int padding, boolean enableMerge) {
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive, got: "
                    + atlasWidth + "x" + atlasHeight);
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }

        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.padding = padding;
        this.mergeEnabled = enableMerge;

        freeRects.add(new Rect2(0, 0, atlasWidth, atlasHeight));
    }

    @Override
    @Nullable
    public PackedRect allocate(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        // Rejects sizes whose padded form would pass Integer.MAX_VALUE, before the additions below
        // are done.
        if (width > Integer.MAX_VALUE - padding * 2 || height > Integer.MAX_VALUE - padding * 2) {
            return null;
        }

        // Padding is added on both sides: width 16 with padding 2 takes 20 pixels.
        int paddedWidth = width + padding * 2;
        int paddedHeight = height + padding * 2;

        if (paddedWidth > atlasWidth || paddedHeight > atlasHeight) {
            return null;
        }

        Rect2 bestRect = null;
        // Starting at -1 lets a fitting rectangle with score 0 still win; the strict comparison
        // keeps the earliest of equally scored candidates.
        int bestScore = -1;

        for (Rect2 rect : freeRects) {
            if (rect.width >= paddedWidth && rect.height >= paddedHeight) {
                int score = computeScore(rect.x, rect.y, paddedWidth, paddedHeight);
                if (score > bestScore) {
                    bestScore = score;
                    bestRect = rect;
                }
            }
        }

        if (bestRect == null) {
            return null;
        }

        freeRects.remove(bestRect);

        int allocX = bestRect.x;
        int allocY = bestRect.y;

        // The right strip is only as tall as the placed block, while the bottom strip spans the
        // old rectangle's full width, so the two never overlap. Example: free (0,0,100,50) with a
        // 20x20 block leaves (20,0,80,20) and (0,20,100,30).
        if (bestRect.width > paddedWidth) {
            freeRects.add(new Rect2(
                    allocX + paddedWidth,
                    allocY,
                    bestRect.width - paddedWidth,
                    paddedHeight));
        }

        if (bestRect.height > paddedHeight) {
            freeRects.add(new Rect2(
                    allocX,
                    allocY + paddedHeight,
                    bestRect.width,
                    bestRect.height - paddedHeight));
        }

        removeContainedRects();

        int id = nextAllocationId++;
        PackedRect allocation = new PackedRect(
                id,
                allocX + padding,
                allocY + padding,
                width,
                height,
                allocX,
                allocY,
                paddedWidth,
                paddedHeight);

        allocations.put(id, allocation);
        return allocation;
    }

    /**
     * Scores a placement at (x,y) by summing the shared length of each side that lies on an atlas
     * edge or on the padded edge of an existing allocation. Example: a 20x20 block at (0,0) in an
     * empty 256x256 atlas scores 20+20=40. Each call walks every allocation, so the cost grows
     * with their number.
     */
    private int computeScore(int x, int y, int width, int height) {
        int score = 0;

        if (x == 0) {
            score += height;
        }
        if (y == 0) {
            score += width;
        }

        if (x + width == atlasWidth) {
            score += height;
        }
        if (y + height == atlasHeight) {
            score += width;
        }

        for (PackedRect alloc : allocations.values()) {
            if (x == alloc.getPaddedX() + alloc.getPaddedWidth()) {
                // Only the overlapping span along the shared line counts; touching at a corner
                // gives 0 and adds nothing.
                int overlap = Math.min(y + height, alloc.getPaddedY() + alloc.getPaddedHeight())
                        - Math.max(y, alloc.getPaddedY());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            if (x + width == alloc.getPaddedX()) {
                int overlap = Math.min(y + height, alloc.getPaddedY() + alloc.getPaddedHeight())
                        - Math.max(y, alloc.getPaddedY());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            if (y == alloc.getPaddedY() + alloc.getPaddedHeight()) {
                int overlap = Math.min(x + width, alloc.getPaddedX() + alloc.getPaddedWidth())
                        - Math.max(x, alloc.getPaddedX());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            if (y + height == alloc.getPaddedY()) {
                int overlap = Math.min(x + width, alloc.getPaddedX() + alloc.getPaddedWidth())
                        - Math.max(x, alloc.getPaddedX());
                if (overlap > 0) {
                    score += overlap;
                }
            }
        }

        return score;
    }

    /**
     * Marks each rectangle that lies inside another unmarked one, then compacts the survivors in
     * place, keeping their order. Because marked rectangles are skipped as containers, exactly one
     * of two identical entries is kept: the first gets marked, and the second can no longer be
     * compared against it.
     */
    private void removeContainedRects() {
        int size = freeRects.size();
        boolean[] isContained = new boolean[size];

        for (int i = 0; i < size; i++) {
            if (isContained[i])
                continue;
            Rect2 r1 = freeRects.get(i);
            for (int j = 0; j < size; j++) {
                if (i == j || isContained[j])
                    continue;
                Rect2 r2 = freeRects.get(j);
                if (r2.contains(r1)) {
                    isContained[i] = true;
                    break;
                }
            }
        }

        int writeIndex = 0;
        for (int i = 0; i < size; i++) {
            if (!isContained[i]) {
                if (writeIndex != i) {
                    freeRects.set(writeIndex, freeRects.get(i));
                }
                writeIndex++;
            }
        }

        if (writeIndex < size) {
            freeRects.subList(writeIndex, size).clear();
        }
    }

    @Override
    public boolean release(int allocationId) {
        // Unknown or already released ids return false and change nothing.
        PackedRect removed = allocations.remove(allocationId);
        if (removed == null) {
            return false;
        }

        // The whole padded block goes back, so its padding becomes free space too; without merging
        // it stays a separate entry.
        freeRects.add(new Rect2(
                removed.getPaddedX(),
                removed.getPaddedY(),
                removed.getPaddedWidth(),
                removed.getPaddedHeight()));

        if (mergeEnabled) {
            mergeFreeRects();
        }

        return true;
    }

    /**
     * Joins the first mergeable pair found and restarts the scan, until a full pass finds none;
     * each merge shortens the list by one, so the loop ends.
     */
    private void mergeFreeRects() {
        boolean changed;
        do {
            changed = false;
            outer: for (int i = 0; i < freeRects.size(); i++) {
                Rect2 r1 = freeRects.get(i);
                for (int j = i + 1; j < freeRects.size(); j++) {
                    Rect2 r2 = freeRects.get(j);
                    Rect2 merged = tryMerge(r1, r2);
                    if (merged != null) {
                        // j is removed first because j > i, which leaves position i unchanged.
                        freeRects.remove(j);
                        freeRects.remove(i);
                        freeRects.add(merged);
                        changed = true;
                        break outer;
                    }
                }
            }
        } while (changed);

        removeContainedRects();
    }

    @Nullable
    private Rect2 tryMerge(Rect2 r1, Rect2 r2) {
        if (r1.y == r2.y && r1.height == r2.height) {
            if (r1.x + r1.width == r2.x) {
                return new Rect2(r1.x, r1.y, r1.width + r2.width, r1.height);
            }
            if (r2.x + r2.width == r1.x) {
                return new Rect2(r2.x, r2.y, r2.width + r1.width, r2.height);
            }
        }

        if (r1.x == r2.x && r1.width == r2.width) {
            if (r1.y + r1.height == r2.y) {
                return new Rect2(r1.x, r1.y, r1.width, r1.height + r2.height);
            }
            if (r2.y + r2.height == r1.y) {
                return new Rect2(r2.x, r2.y, r2.width, r2.height + r1.height);
            }
        }

        return null;
    }

    @Override
    public void clear() {
        // Restores the single full-atlas free rectangle; ids restart at 1, so ids issued before
        // clear can be handed out again.
        freeRects.clear();
        freeRects.add(new Rect2(0, 0, atlasWidth, atlasHeight));
        allocations.clear();
        nextAllocationId = 1;
    }

    @Override
    public float getUtilization() {
        // Counts padded areas, so padding shows as used; the sums use long so that width times
        // height cannot overflow int.
        long usedArea = 0;
        for (PackedRect alloc : allocations.values()) {
            usedArea += alloc.getPaddedArea();
        }
        long totalArea = (long) atlasWidth * atlasHeight;
        return totalArea == 0 ? 0.0f : (float) usedArea / totalArea;
    }

    @Override
    public int getMaxWidth() {
        return allocations.size();
    }

    @Override
    public int getWidth() {
        return atlasWidth;
    }

    @Override
    public int getHeight() {
        return atlasHeight;
    }

    @Override
    public int getMaxHeight() {
        return padding;
    }

    @Override
    public boolean canFit(int width, int height) {
        if (width <= 0 || height <= 0) {
            return false;
        }

        if (width > Integer.MAX_VALUE - padding * 2 || height > Integer.MAX_VALUE - padding * 2) {
            return false;
        }

        int paddedWidth = width + padding * 2;
        int paddedHeight = height + padding * 2;

        // Applies the same padded-size test as allocate, so true here means allocate with the same
        // size would return a rectangle.
        for (Rect2 rect : freeRects) {
            if (rect.width >= paddedWidth && rect.height >= paddedHeight) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        // A read-only view of the map's values, so it reflects later allocate, release and clear
        // calls.
        return Collections.unmodifiableCollection(allocations.values());
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return mergeEnabled
                ? PackingAlgorithm.GUILLOTINE_MERGE
                : PackingAlgorithm.GUILLOTINE;
    }

    static class Rect2 {
        final int x;
        final int y;
        final int width;
        final int height;

        Rect2(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        boolean contains(Rect2 other) {
            // Edges are inclusive, so a rectangle contains itself and any identical copy.
            return x <= other.x && y <= other.y && x + width >= other.x + other.width
                    && y + height >= other.y + other.height;
        }
    }
}
