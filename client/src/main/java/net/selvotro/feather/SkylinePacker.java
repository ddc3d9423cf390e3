package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Skyline algorithm for 2D rectangle packing.
 *
 * <p>The skyline algorithm maintains a horizontal profile (skyline) of the
 * current packing and places each rectangle on top of the segments it spans.</p>
 *
 * <h3>Heuristics:</h3>
 * <ul>
 *   <li><b>Bottom-Left:</b> Place at lowest Y, then leftmost X</li>
 *   <li><b>Best-Fit:</b> Minimize wasted area below rectangle</li>
 * </ul>
 */
public class SkylinePacker implements AtlasStats {

    /**
     * Placement heuristic for choosing where to place rectangles.
     */
    public enum Heuristic {
        /** Place at lowest Y position, then leftmost X. */
        BOTTOM_LEFT,
        /** Place to minimize wasted area below rectangle. */
        BEST_FIT
    }

    /**
     * Fixed at construction. Every segment lies within [0, atlasWidth), and every placed padded
     * box ends at or below atlasHeight.
     */
    private final int atlasWidth;
    private final int atlasHeight;
    private final int padding;
    private final Heuristic heuristic;

    /**
     * Skyline segments represent the current height profile.
     * Each segment: [x, y, width]
     */
    private final List<Segment> skyline;

    /**
     * Keyed by the id handed out in allocate. release removes the entry but leaves the skyline as
     * it was.
     */
    private final Map<Integer, PackedRect> allocations;
    /**
     * Ids start at 1 and only grow until clear() resets them, so an id can repeat across clears.
     */
    private int nextId = 1;
    /**
     * Sum of the padded areas of live allocations, kept as long because the products can exceed
     * the int range.
     */
    private long usedArea;

    /**
     * Internal segment representation for skyline.
     */
    static class Segment {
        /**
         * Segments are immutable. The skyline stays sorted by x, contiguous, and covers the full
         * atlas width from 0.
         */
        final int segX;      // Segment X position
        final int segY;      // Segment height (Y position)
        final int segWidth;  // Segment width

        Segment(int x, int y, int width) {
            this.segX = x;
            this.segY = y;
            this.segWidth = width;
        }

        @Override
        public String toString() {
            return "Segment{x=" + segX + ", y=" + segY + ", width=" + segWidth + "}";
        }
    }

    /**
     * Creates a new Skyline packer with bottom-left heuristic.
     *
     * @param atlasWidth  the atlas width
     * @param atlasHeight the atlas height
     * @param padding     padding around allocations
     */
    public SkylinePacker(int atlasWidth, int atlasHeight, int padding) {
        this(atlasWidth, atlasHeight, padding, Heuristic.BOTTOM_LEFT);
    }

    /**
     * Creates a new Skyline packer with specified heuristic.
     *
     * @param atlasWidth  the atlas width
     * @param atlasHeight the atlas height
     * @param padding     padding around allocations
     * @param heuristic   the placement heuristic
     */
    public SkylinePacker(int atlasWidth, int atlasHeight, int padding, Heuristic heuristic) {
        // A positive width keeps the first segment non-empty, and getUtilization never divides by
        // zero.
        if (atlasWidth <= 0 || atlasHeight <= 0) {
            throw new IllegalArgumentException("Atlas dimensions must be positive, got: " +
                atlasWidth + "x" + atlasHeight);
        }
        if (padding < 0) {
            throw new IllegalArgumentException("Padding must be non-negative, got: " + padding);
        }
        if (heuristic == null) {
            throw new IllegalArgumentException("Heuristic cannot be null");
        }

        this.atlasWidth = atlasWidth;
        this.atlasHeight = atlasHeight;
        this.padding = padding;
        this.heuristic = heuristic;
        this.skyline = new ArrayList<>();
        this.allocations = new HashMap<>();
        this.usedArea = 0;

        // Initialize with single segment at bottom
        skyline.add(new Segment(0, 0, atlasWidth));
    }

    @Override
    @Nullable
    public PackedRect allocate(int width, int height) {
        if (width <= 0 || height <= 0) {
            return null;
        }

        // Check for potential integer overflow
        if (width > Integer.MAX_VALUE - 2 * padding || height > Integer.MAX_VALUE - 2 * padding) {
            // Rejects sizes whose padded value would wrap past Integer.MAX_VALUE.
            return null;
        }

        // Padding is reserved on every side, e.g. width 16 with padding 2 occupies 20 columns.
        int paddedWidth = width + 2 * padding;
        int paddedHeight = height + 2 * padding;

        // Check if rectangle can possibly fit
        if (paddedWidth > atlasWidth || paddedHeight > atlasHeight) {
            return null;
        }

        // Find best position for rectangle
        int bestSegment = -1;
        int bestY = -1;
        int bestX = -1;
        int bestScore = Integer.MAX_VALUE;

        for (int i = 0; i < skyline.size(); i++) {
            Segment segment = skyline.get(i);

            // Try to fit rectangle starting at this segment
            int fitY = findFitY(i, paddedWidth, paddedHeight);

            if (fitY >= 0) {
                int score;
                // The bottom-left score is fitY * atlasWidth + segX. Since segX < atlasWidth, a
                // lower Y always wins and x only breaks ties, e.g. width 256, y 2, x 10 scores
                // 522.
                if (heuristic == Heuristic.BOTTOM_LEFT) {
                    // Bottom-left: prefer lowest Y, then leftmost X
                    score = fitY * atlasWidth + segment.segX;
                } else {
                    // Best-fit: minimize wasted area
                    score = computeWaste(i, paddedWidth, fitY);
                }

                // The strict comparison keeps the earliest segment when scores are equal.
                if (score < bestScore) {
                    bestScore = score;
                    bestSegment = i;
                    bestY = fitY;
                    bestX = segment.segX;
                }
            }
        }

        if (bestSegment < 0) {
            return null;  // Cannot fit
        }

        // Add segment to skyline
        addSkyline(bestSegment, bestX, bestY, paddedWidth, paddedHeight);

        // Create allocation
        int id = nextId++;
        // Content sits inside the padded box, e.g. a box at (40, 8) with padding 2 puts content at
        // (42, 10).
        int contentX = bestX + padding;
        int contentY = bestY + padding;

        PackedRect rect = new PackedRect(
            id,
            contentX,
            contentY,
            width,
            height,
            bestX,
            bestY,
            paddedWidth,
            paddedHeight
        );

        allocations.put(id, rect);
        usedArea += (long) paddedWidth * paddedHeight;

        return rect;
    }

    /**
     * Finds the Y position where a rectangle of given width can be placed
     * starting at the specified segment.
     *
     * @param startSeg the segment to start at
     * @param width    the rectangle width
     * @param height   the rectangle height
     * @return the Y position, or -1 if doesn't fit
     */
    private int findFitY(int startSeg, int width, int height) {
        // Candidate positions always start at a segment's left edge.
        Segment start = skyline.get(startSeg);
        int x = start.segX;

        // Check if width fits
        if (x + width > atlasWidth) {
            return -1;
        }

        // Find maximum Y among segments this rectangle would span
        int maxY = start.segY;
        int remainingWidth = width;

        int segIdx = startSeg;
        // Walks right across every segment the rectangle would overlap, because the rectangle must
        // rest on the highest of them. The width check above and full skyline coverage let the
        // walk finish before it runs out of segments.
        while (remainingWidth > 0 && segIdx < skyline.size()) {
            Segment seg = skyline.get(segIdx);
            maxY = Math.max(maxY, seg.segY);
            remainingWidth -= seg.segWidth;
            // Handle first segment offset
            if (segIdx == startSeg) {
                // Gives the same value as the subtraction above, so the first segment is counted
                // once.
                remainingWidth = width - seg.segWidth;
            }
            segIdx++;
        }

        // Check if fits in atlas height
        if (maxY + height > atlasHeight) {
            return -1;
        }

        return maxY;
    }

    /**
     * Computes waste area for best-fit heuristic.
     */
    private int computeWaste(int startSeg, int width, int y) {
        Segment start = skyline.get(startSeg);
        int x = start.segX;
        int waste = 0;

        int remainingWidth = width;
        int segIdx = startSeg;

        // Sums the gap between each spanned segment and y. For example, width 10 at y 8 over (x0,
        // y5, w4) and (x4, y8, w6) gives 4*3 + 6*0 = 12.
        while (remainingWidth > 0 && segIdx < skyline.size()) {
            Segment seg = skyline.get(segIdx);
            int coveredWidth = Math.min(remainingWidth, seg.segWidth);
            if (segIdx == startSeg) {
                coveredWidth = Math.min(width, seg.segWidth);
            }

            // Waste is the area between skyline and rectangle bottom
            waste += coveredWidth * (y - seg.segY);

            remainingWidth -= coveredWidth;
            segIdx++;
        }

        return waste;
    }

    /**
     * Adds a new segment to the skyline after placing a rectangle.
     */
    private void addSkyline(int startSeg, int x, int y, int width, int height) {
        // The segments under [x, endX) are replaced by one segment at newY. The parts of partly
        // covered segments outside that range keep their height.
        int newY = y + height;
        int endX = x + width;

        // Build new skyline
        List<Segment> newSkyline = new ArrayList<>();

        for (int i = 0; i < skyline.size(); i++) {
            Segment seg = skyline.get(i);
            int segEndX = seg.segX + seg.segWidth;

            // Ranges are half-open, so a segment that only touches x or endX at an edge is kept as
            // is.
            if (segEndX <= x || seg.segX >= endX) {
                // Segment is completely outside placed rectangle
                newSkyline.add(seg);
            } else if (seg.segX < x && segEndX > endX) {
                // Segment spans entire placed rectangle, split it
                newSkyline.add(new Segment(seg.segX, seg.segY, x - seg.segX));
                newSkyline.add(new Segment(x, newY, width));
                newSkyline.add(new Segment(endX, seg.segY, segEndX - endX));
            } else if (seg.segX < x) {
                // Segment starts before rectangle, trim end
                newSkyline.add(new Segment(seg.segX, seg.segY, x - seg.segX));
            } else if (segEndX > endX) {
                // Segment ends after rectangle, trim start and add placed rect
                if (newSkyline.isEmpty() || newSkyline.get(newSkyline.size() - 1).segX + newSkyline.get(newSkyline.size() - 1).segWidth != x) {
                    // The top is added here only when the previous entry does not already end at
                    // x. Otherwise the pass below inserts it.
                    newSkyline.add(new Segment(x, newY, width));
                }
                newSkyline.add(new Segment(endX, seg.segY, segEndX - endX));
            }
            // else: segment is completely covered by placed rectangle, skip it
        }

        // Ensure the new segment exists if we haven't added it
        boolean hasNewTop = false;
        // The new top can still be missing, e.g. when the rectangle ends exactly on a segment
        // edge. This pass makes sure it is present.
        for (Segment s : newSkyline) {
            if (s.segX == x && s.segY == newY && s.segWidth == width) {
                hasNewTop = true;
                break;
            }
        }
        if (!hasNewTop) {
            // Find where to insert the new top segment
            int insertIdx = 0;
            // Inserts before the first segment at or right of x, or at the end, which keeps the
            // list in x order.
            for (int i = 0; i < newSkyline.size(); i++) {
                if (newSkyline.get(i).segX >= x) {
                    insertIdx = i;
                    break;
                }
                insertIdx = i + 1;
            }
            newSkyline.add(insertIdx, new Segment(x, newY, width));
        }

        // Merge adjacent segments with same height
        skyline.clear();
        // Joins touching segments of equal height so the segment count, and the work done per
        // allocate, stays small.
        for (Segment seg : newSkyline) {
            if (!skyline.isEmpty()) {
                Segment last = skyline.get(skyline.size() - 1);
                if (last.segX + last.segWidth == seg.segX && last.segY == seg.segY) {
                    // Merge with last segment
                    skyline.set(skyline.size() - 1, new Segment(
                        last.segX, last.segY, last.segWidth + seg.segWidth));
                    continue;
                }
            }
            skyline.add(seg);
        }
    }

    @Override
    public boolean release(int allocationId) {
        PackedRect rect = allocations.remove(allocationId);
        if (rect == null) {
            return false;
        }

        // Only the area count drops. Utilization can fall while the released space stays unusable
        // until clear().
        usedArea -= (long) rect.getPaddedWidth() * rect.getPaddedHeight();

        // Note: the skyline is left unchanged, so the released space
        // is not reclaimed until clear().

        return true;
    }

    @Override
    public void clear() {
        // Restores the initial state: one flat segment across the atlas, no allocations, and ids
        // starting from 1.
        skyline.clear();
        skyline.add(new Segment(0, 0, atlasWidth));
        allocations.clear();
        usedArea = 0;
        nextId = 1;
    }

    @Override
    public float getUtilization() {
        // Counts padded area, so padding counts as used space.
        long totalArea = (long) atlasWidth * atlasHeight;
        if (totalArea == 0) return 0f;
        return (float) usedArea / totalArea;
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
        // Repeats the checks of allocate without changing any state. Any fitting position is
        // enough, whatever the heuristic.
        if (width <= 0 || height <= 0) return false;

        // Check for potential integer overflow
        if (width > Integer.MAX_VALUE - 2 * padding || height > Integer.MAX_VALUE - 2 * padding) {
            return false;
        }

        int paddedWidth = width + 2 * padding;
        int paddedHeight = height + 2 * padding;

        if (paddedWidth > atlasWidth || paddedHeight > atlasHeight) {
            return false;
        }

        for (int i = 0; i < skyline.size(); i++) {
            if (findFitY(i, paddedWidth, paddedHeight) >= 0) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Collection<PackedRect> getAllocations() {
        // A read-only live view that reflects later allocations and releases.
        return Collections.unmodifiableCollection(allocations.values());
    }

    @Override
    public boolean isRotationAllowed() {
        return false;
    }

    @Override
    public PackingAlgorithm getAlgorithm() {
        return PackingAlgorithm.SKYLINE;
    }

    /**
     * Returns the number of segments in the skyline.
     */
    public int getSegmentCount() {
        return skyline.size();
    }
}
