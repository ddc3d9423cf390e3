package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * An atlas packer that uses the 'guillotine' algorithm to split up the atlas into rectangles.
 */
public class AtlasPacker2 implements AtlasPacker {
    /** The width of the atlas this packer manages. */
    private final int atlasWidth;

    /** The height of the atlas this packer manages. */
    private final int atlasHeight;

    /** Between each texture there's always a 'padding' to reduce linear filtering bleeding. */
    private final int padding;

    /** Whether to merge free rectangles that are adjacent. */
    private final boolean mergeFreeRects;

    /** The current set of free rectangles in the atlas. */
    private final List<Rect> freeRects = new ArrayList<>();

    /** A map of the current set of used rectangles in the atlas. */
    private final Map<Integer, Allocation> usedRects = new HashMap<>();

    /** The ID of the next allocation. */
    private int nextId = 1;

    /**
     * A constructor.
     *
     * @param atlasWidth       the width of the atlas this packer manages
     * @param atlasHeight      the height of the atlas this packer manages
     * @param padding          the padding between allocations
     * @param mergeFreeRects   whether to merge adjacent free rectangles
     */
    public AtlasPacker2(final int atlasWidth, final int atlasHeight, final int padding, final boolean mergeFreeRects) {
        // Both dimensions must be positive, so the atlas area computed in getOccupancy is never
        // zero.
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive, got: " +
                atlasWidth + "x" + atlasHeight);
        }

        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }

        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.padding = padding;
        this.mergeFreeRects = mergeFreeRects;

        // The packer starts with one free rectangle that covers the whole atlas.
        freeRects.add(new Rect(0, 0, atlasWidth, atlasHeight));
    }

    @Override
    @Nullable
    public Allocation findAllocation(final int width, final int height) {
        // Reject non-positive sizes and sizes whose padded size would overflow.
        if (width <= 0 || height <= 0 || width > Integer.MAX_VALUE - padding * 2 || height > Integer.MAX_VALUE - padding * 2) {
            return null;
        }

        // Add padding to the new texture to reduce linear filtering cross through.
        final int paddedWidth = width + padding * 2;
        final int paddedHeight = height + padding * 2;

        // Make sure when we're adding padding to the texture that the texture isn't larger than the atlas.
        if (paddedWidth > atlasWidth || paddedHeight > atlasHeight) {
            return null;
        }

        Rect bestRect = null;
        // Starting below zero lets the first fitting rectangle win even with a score of 0. Because
        // the test is strict, ties keep the earlier rectangle.
        int bestRectScore = -1;

        for (Rect free : freeRects) {
            if (free.width < paddedWidth || free.height < paddedHeight) {
                continue;
            }

            // Score based on how much the other textures are touching.
            final int score = overlapScore(free.x, free.y, paddedWidth, paddedHeight);

            if (score > bestRectScore) {
                bestRectScore = score;
                bestRect = free;
            }
        }

        // We weren't able to find a rectangle that fits our texture.
        if (bestRect == null) {
            return null;
        }

        // Now that we've found a rectangle that's free to fit our texture.
        // Let's remove it from our free textures, and calculate how to
        // split the remaining space into new free rectangles.
        freeRects.remove(bestRect);

        final int x = bestRect.x;
        final int y = bestRect.y;

        // The right-hand remainder is only as tall as the padded texture. For example, a 100x100
        // free rect at 0,0 with a 14x14 texture leaves 86x14 at 14,0.
        if (bestRect.width > paddedWidth) {
            freeRects.add(new Rect(x + paddedWidth, y, bestRect.width - paddedWidth, paddedHeight));
        }

        // The bottom remainder spans the full width of the chosen rect (100x86 at 0,14 in the same
        // example). Zero-sized remainders are never added.
        if (bestRect.height > paddedHeight) {
            freeRects.add(new Rect(x, y + paddedHeight, bestRect.width, bestRect.height - paddedHeight));
        }

        // Splitting can leave free rects inside other free rects, so those are dropped here.
        pruneFreeRects();

        final int id = nextId++;
        // The allocation keeps both the inner texture box, offset by padding, and the padded box.
        // The padded box is what gets scored and later returned to the free list.
        final Allocation allocation = new Allocation(
            id,
            x + padding,
            y + padding,
            width,
            height,
            x,
            y,
            paddedWidth,
            paddedHeight
        );

        // Ids start at 1 and only grow until clear resets them.
        usedRects.put(id, allocation);
        return allocation;
    }

    /**
     * Scores how much a texture is touching other textures (including the atlas).
     * The higher the score, the closer the texture is to other textures.
     *
     * @param x the padded x position of the texture
     * @param y the padded y position of the texture
     * @return the score
     */
    private int overlapScore(final int x, final int y, final int w, final int h) {
        int score = 0;

        // Check touching the atlas borders

        if (x == 0) score += h;
        if (y == 0) score += w;
        if (x + w == atlasWidth) score += h;
        if (y + h == atlasHeight) score += w;

        // Check touching other used rectangles

        for (Allocation allocation : usedRects.values()) {
            // Find overlap with vertical edges of other rectangles
            if (x == allocation.getPaddedX() + allocation.getPaddedWidth()) {
                final int overlap = Math.min(y + h, allocation.getPaddedY() + allocation.getPaddedHeight()) -
                    Math.max(y, allocation.getPaddedY());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            if (x + w == allocation.getPaddedX()) {
                final int overlap = Math.min(y + h, allocation.getPaddedY() + allocation.getPaddedHeight()) -
                    Math.max(y, allocation.getPaddedY());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            // Check touching horizontal edges of other rectangles
            if (y == allocation.getPaddedY() + allocation.getPaddedHeight()) {
                final int overlap = Math.min(x + w, allocation.getPaddedX() + allocation.getPaddedWidth()) -
                    Math.max(x, allocation.getPaddedX());
                if (overlap > 0) {
                    score += overlap;
                }
            }

            if (y + h == allocation.getPaddedY()) {
                final int overlap = Math.min(x + w, allocation.getPaddedX() + allocation.getPaddedWidth()) -
                    Math.max(x, allocation.getPaddedX());
                if (overlap > 0) {
                    score += overlap;
                }
            }
        }

        return score;
    }

    /**
     * Removes free rectangles that are wholly contained
     * within another free rectangle.
     */
    private void pruneFreeRects() {
        final int size = freeRects.size();
        final boolean[] toRemove = new boolean[size];

        // Determine which rectangles to remove
        for (int i = 0; i < size; i++) {
            // A rect already marked is skipped, and line 213 keeps marked rects from removing
            // others. Of two identical rects, only the first is removed, so one copy always
            // survives.
            if (toRemove[i]) continue;

            final Rect a = freeRects.get(i);
            boolean contained = false;

            for (int j = 0; j < size; j++) {
                if (i == j || toRemove[j]) continue;

                final Rect b = freeRects.get(j);

                // If a is contained in b, remove a
                if (b.contains(a)) {
                    contained = true;
                    break;
                }
            }

            if (contained) {
                toRemove[i] = true;
            }
        }

        // Remove marked rectangles efficiently
        int writeIndex = 0;

        // Compacts the kept rects forward in their original order before trimming the tail.
        for (int readIndex = 0; readIndex < size; readIndex++) {
            if (!toRemove[readIndex]) {
                if (writeIndex != readIndex) {
                    freeRects.set(writeIndex, freeRects.get(readIndex));
                }
                writeIndex++;
            }
        }

        // Trim list to new size if any removed
        if (writeIndex < size) {
            freeRects.subList(writeIndex, size).clear();
        }
    }

    @Override
    public boolean release(final int id) {
        // Removes the allocation and returns its padded box to the free list. An unknown or
        // already released id returns false and changes nothing.
        final Allocation allocation = usedRects.remove(id);

        if (allocation == null) {
            return false;
        }

        // Without merging, the freed box is added as it is and may stay split from its neighbours.
        freeRects.add(new Rect(allocation.getPaddedX(), allocation.getPaddedY(), allocation.getPaddedWidth(), allocation.getPaddedHeight()));

        if (mergeFreeRects) {
            mergeAdjacentFreeRects();
        }

        return true;
    }

    /**
     * Merges adjacent free rectangles.
     * Should be called after freeing a rectangle to optimize space.
     */
    private void mergeAdjacentFreeRects() {
        boolean merged;

        do {
            merged = false;

            // After each merge the scan starts over, because the list indices have shifted. Each
            // merge lowers the count by one, so the loop ends.
            for (int i = 0; i < freeRects.size(); i++) {
                final Rect a = freeRects.get(i);

                for (int j = i + 1; j < freeRects.size(); j++) {
                    final Rect b = freeRects.get(j);

                    // Try merging a and b
                    Rect combined = mergeRects(a, b);

                    if (combined != null) {
                        // Remove a and b, add merged rect
                        freeRects.remove(j);
                        freeRects.remove(i);
                        freeRects.add(combined);
                        merged = true;
                        break;
                    }
                }

                if (merged) break;
            }
        } while (merged);

        // After merging all possible, prune contained rects
        pruneFreeRects();
    }

    /**
     * Attempts to merge two rectangles if they are adjacent and aligned properly.
     *
     * @param a the first rectangle
     * @param b the second rectangle
     * @return the merged rectangle or null if not mergeable
     */
    @Nullable
    private Rect mergeRects(final Rect a, final Rect b) {
        // Check if they are side by side horizontally
        if (a.y == b.y && a.height == b.height) {
            // a left of b
            if (a.x + a.width == b.x) {
                return new Rect(a.x, a.y, a.width + b.width, a.height);
            }

            // b left of a
            if (b.x + b.width == a.x) {
                return new Rect(b.x, b.y, b.width + a.width, b.height);
            }
        }

        // Check if they are stacked vertically
        if (a.x == b.x && a.width == b.width) {
            // a above b
            if (a.y + a.height == b.y) {
                return new Rect(a.x, a.y, a.width, a.height + b.height);
            }

            // b above a
            if (b.y + b.height == a.y) {
                return new Rect(b.x, b.y, b.width, b.height + a.height);
            }
        }

        return null;
    }

    @Override
    public void clear() {
        // Restores the starting state. Ids restart at 1, so ids handed out earlier can refer to
        // new allocations.
        freeRects.clear();
        freeRects.add(new Rect(0, 0, atlasWidth, atlasHeight));
        usedRects.clear();
        nextId = 1;
    }

    @Override
    public float getOccupancy() {
        // Sums padded areas in a long so large atlases cannot overflow. One 14x14 box in a 100x100
        // atlas gives 196/10000 = 0.0196.
        long used = 0;

        for (Allocation rect : usedRects.values()) {
            used += (long) rect.getPaddedArea();
        }

        final long total = (long) atlasWidth * atlasHeight;

        return total == 0 ? 0.0f : (float) used / total;
    }

    @Override
    public int getAllocationCount() {
        return usedRects.size();
    }

    @Override
    public int getPageWidth() {
        return atlasWidth;
    }

    @Override
    public int getPageHeight() {
        return atlasHeight;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public boolean canPlace(final int width, final int height) {
        // Check for edge cases
        if (width <= 0 || height <= 0 || width > Integer.MAX_VALUE - padding * 2 || height > Integer.MAX_VALUE - padding * 2) {
            return false;
        }

        // Add padding on both sides
        final int paddedWidth = width + padding * 2;
        final int paddedHeight = height + padding * 2;

        // Uses the same fit test as findAllocation but changes no state.
        for (Rect free : freeRects) {
            if (free.width >= paddedWidth && free.height >= paddedHeight) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Collection<Allocation> getAllocations() {
        // A read-only live view: it reflects later allocations and frees, and throws on
        // modification.
        return Collections.unmodifiableCollection(usedRects.values());
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return mergeFreeRects ? PackingAlgorithm.GUILLOTINE_MERGE : PackingAlgorithm.GUILLOTINE;
    }

    /**
     * Represents a rectangle.
     */
    static class Rect {
        /** The x coordinate of the top-left corner of the rectangle. */
        final int x;

        /** The y coordinate of the top-left corner of the rectangle. */
        final int y;

        /** The width of the rectangle. */
        final int width;

        /** The height of the rectangle. */
        final int height;

        /**
         * A constructor.
         *
         * @param x      the x coordinate of the top-left corner of the rectangle
         * @param y      the y coordinate of the top-left corner of the rectangle
         * @param width  the width of the rectangle
         * @param height the height of the rectangle
         */
        Rect(final int x, final int y, final int width, final int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * Checks if this rectangle contains another rectangle.
         *
         * @param other the other rectangle
         * @return true if this rectangle contains the other rectangle
         */
        boolean contains(final Rect other) {
            // The edges are inclusive, so equal rects contain each other.
            return this.x <= other.x &&
                this.y <= other.y &&
                this.x + this.width >= other.x + other.width &&
                this.y + this.height >= other.y + other.height;
        }
    }
}
