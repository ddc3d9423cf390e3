/*
 * Packs padded rectangles into a fixed width-by-height area and frees them by id. It keeps a list
 * of free rectangles, which may overlap, and a map from id to each placed outer rectangle;
 * allocate and free keep the two in step. allocate tries the four corners of every free rectangle
 * that fits, picks the candidate with the highest contact score and then the least waste, and
 * carves it out of the free list. free gives the area back and merges neighbours, resetting to one
 * full rectangle once nothing is placed.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Free-rectangle bin packer.
 * Picks the position with the most contact with edges and existing items, ties broken by the least wasted space.
 */
public class RectPacker {

    /**
     * Edges are half-open: a rect covers x up to but not including x + width, so rects that only
     * touch do not intersect.
     */
    public static class Rect {
        public final int x, y, width, height;

        public Rect(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
        }

        /**
         * The test is inclusive, so a rect contains an equal rect, and removeContained then drops
         * the duplicate.
         */
        public boolean contains(Rect other) {
            return x <= other.x && y <= other.y &&
                    x + width >= other.x + other.width &&
                    y + height >= other.y + other.height;
        }

        /**
         * Example: (0,0,10,10) and (10,0,5,5) share an edge, but 10 > 10 fails, so they do not
         * intersect.
         */
        public boolean intersects(Rect other) {
            return x < other.x + other.width && x + width > other.x &&
                    y < other.y + other.height && y + height > other.y;
        }

        public int area() {
            return width * height;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Rect)) return false;
            Rect r = (Rect) o;
            return x == r.x && y == r.y && width == r.width && height == r.height;
        }

        @Override
        public int hashCode() {
            return Objects.hash(x, y, width, height);
        }
    }

    public static class Placement {
        public final int id;
        public final Rect outer; // includes padding
        public final Rect inner; // actual content area

        public Placement(int id, Rect outer, Rect inner) {
            this.id = id;
            this.outer = outer;
            this.inner = inner;
        }
    }

    private final int width;
    private final int height;
    private final int padding;

    /**
     * Splitting can leave free rects that overlap one another; each one is kept as large as
     * possible.
     */
    private final List<Rect> freeRects;
    /**
     * Keyed by allocation id. The values are the padded outer rects, used for collision, contact
     * and usage.
     */
    private final Map<Integer, Rect> placements;
    /**
     * Ids start at 1 and only grow; clear resets them.
     */
    private int nextId = 1;

    public RectPacker(int width, int height, int padding) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.freeRects = new ArrayList<>();
        this.placements = new HashMap<>();

        this.freeRects.add(new Rect(0, 0, width, height));
    }

    /**
     * Allocates space for a rectangle of given size.
     * @return Placement with ID and positions, or null if no space
     */
    public Placement allocate(int w, int h) {
        // Zero or negative sizes return null.
        if (w <= 0 || h <= 0) return null;

        // Padding is added on every side, so w 10 with padding 2 gives 14.
        int paddedW = w + padding * 2;
        int paddedH = h + padding * 2;

        if (paddedW > width || paddedH > height) return null;

        Rect bestRect = null;
        int bestWaste = Integer.MAX_VALUE;
        // Starts below any real score, which is 0 or more, so the first fitting candidate always
        // wins.
        int bestContact = -1;

        for (Rect free : freeRects) {
            if (free.width < paddedW || free.height < paddedH) continue;

            // Try all four corners
            List<Point2> anchors = new ArrayList<>();
            anchors.add(new Point2(free.x, free.y));
            anchors.add(new Point2(free.x + free.width - paddedW, free.y));
            anchors.add(new Point2(free.x, free.y + free.height - paddedH));
            anchors.add(new Point2(free.x + free.width - paddedW, free.y + free.height - paddedH));

            for (Point2 anchor : anchors) {
                if (anchor.x < 0 || anchor.y < 0) continue;

                Rect candidate = new Rect(anchor.x, anchor.y, paddedW, paddedH);
                if (canPlace(candidate)) {
                    int contact = contactScore(candidate);
                    // Example: a 100x50 free rect and a 14x14 candidate give 5000 - 196 = 4804.
                    int waste = free.area() - candidate.area();

                    // Both comparisons are strict, so on a full tie the earliest candidate is kept
                    // and free-list and corner order decide.
                    if (contact > bestContact || (contact == bestContact && waste < bestWaste)) {
                        bestRect = candidate;
                        bestWaste = waste;
                        bestContact = contact;
                    }
                }
            }
        }

        if (bestRect == null) return null;

        // place the item
        Rect outer = bestRect;
        // The content is inset by the padding: outer (20,0,14,14) with padding 2 gives inner
        // (22,2,10,10).
        Rect inner = new Rect(outer.x + padding, outer.y + padding, w, h);

        // split free rects after placement
        splitFreeRects(outer);

        int id = nextId++;
        placements.put(id, outer);

        return new Placement(id, outer, inner);
    }

    private boolean canPlace(Rect rect) {
        if (rect.x < 0 || rect.y < 0 ||
                rect.x + rect.width > width || rect.y + rect.height > height) {
            return false;
        }

        for (Rect placed : placements.values()) {
            if (rect.intersects(placed)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds up the lengths of the rect's edges that lie on the area border or against an edge of a
     * placed rect. Example: a 14x14 at (0,0) in an empty area scores 14 + 14 = 28.
     */
    private int contactScore(Rect rect) {
        int score = 0;

        if (rect.x == 0) score += rect.height;
        if (rect.y == 0) score += rect.width;
        if (rect.x + rect.width == width) score += rect.height;
        if (rect.y + rect.height == height) score += rect.width;

        for (Rect placed : placements.values()) {
            // The left edge lies on a placed rect's right edge; overlap is their shared vertical
            // span, and touching only at a corner adds nothing.
            if (rect.x == placed.x + placed.width) {
                int overlap = Math.min(rect.y + rect.height, placed.y + placed.height) -
                        Math.max(rect.y, placed.y);
                if (overlap > 0) score += overlap;
            }
            if (rect.x + rect.width == placed.x) {
                int overlap = Math.min(rect.y + rect.height, placed.y + placed.height) -
                        Math.max(rect.y, placed.y);
                if (overlap > 0) score += overlap;
            }
            if (rect.y == placed.y + placed.height) {
                int overlap = Math.min(rect.x + rect.width, placed.x + placed.width) -
                        Math.max(rect.x, placed.x);
                if (overlap > 0) score += overlap;
            }
            if (rect.y + rect.height == placed.y) {
                int overlap = Math.min(rect.x + rect.width, placed.x + placed.width) -
                        Math.max(rect.x, placed.x);
                if (overlap > 0) score += overlap;
            }
        }

        return score;
    }

    /**
     * Each free rect hit by the placed rect is replaced by up to four strips. Left and right
     * strips keep its full height and top and bottom keep its full width, so the strips overlap.
     * Example: free (0,0,100,100) minus (0,0,14,14) leaves (14,0,86,100) and (0,14,100,86).
     */
    private void splitFreeRects(Rect placed) {
        List<Rect> newFree = new ArrayList<>();

        for (Rect free : freeRects) {
            if (!placed.intersects(free)) {
                newFree.add(free);
                continue;
            }

            // split into up to 4 rectangles
            // left
            if (free.x < placed.x) {
                newFree.add(new Rect(free.x, free.y, placed.x - free.x, free.height));
            }
            // right
            if (free.x + free.width > placed.x + placed.width) {
                newFree.add(new Rect(placed.x + placed.width, free.y,
                        (free.x + free.width) - (placed.x + placed.width), free.height));
            }
            // top
            if (free.y < placed.y) {
                newFree.add(new Rect(free.x, free.y, free.width, placed.y - free.y));
            }
            // bottom
            if (free.y + free.height > placed.y + placed.height) {
                newFree.add(new Rect(free.x, placed.y + placed.height, free.width,
                        (free.y + free.height) - (placed.y + placed.height)));
            }
        }

        freeRects.clear();
        freeRects.addAll(newFree);
        removeContained();
    }

    /**
     * After removing at j, j steps back to test the element that shifted in. After removing at i,
     * the inner loop breaks and i steps back, so the new element at i gets its own scan.
     */
    private void removeContained() {
        for (int i = 0; i < freeRects.size(); i++) {
            for (int j = i + 1; j < freeRects.size(); j++) {
                Rect a = freeRects.get(i);
                Rect b = freeRects.get(j);

                if (a.contains(b)) {
                    freeRects.remove(j);
                    j--;
                } else if (b.contains(a)) {
                    freeRects.remove(i);
                    i--;
                    break;
                }
            }
        }
    }

    /**
     * Frees a previously allocated rectangle.
     */
    public void free(int id) {
        // Unknown or already freed ids are ignored.
        Rect rect = placements.remove(id);
        if (rect == null) return;

        // With nothing placed the whole area is free, so the list is rebuilt instead of merged.
        if (placements.isEmpty()) {
            // reset to the full area
            freeRects.clear();
            freeRects.add(new Rect(0, 0, width, height));
            return;
        }

        // add the freed rect back and merge adjacent free rects while possible
        freeRects.add(rect);

        // Each merge restarts the scan, which repeats until no pair joins into a rect clear of
        // placed items. j is removed before i; since j > i, index i stays valid.
        boolean merged;
        do {
            merged = false;
            for (int i = 0; i < freeRects.size() && !merged; i++) {
                Rect a = freeRects.get(i);
                for (int j = i + 1; j < freeRects.size(); j++) {
                    Rect b = freeRects.get(j);
                    Rect m = mergeRects(a, b);
                    if (m != null && isFree(m)) {
                        freeRects.remove(j);
                        freeRects.remove(i);
                        freeRects.add(m);
                        merged = true;
                        break;
                    }
                }
            }
        } while (merged);

        removeContained();
    }

    /**
     * Joins two rects only across a full shared edge: same row and height side by side, or same
     * column and width stacked. (0,0,10,20) and (10,0,5,20) give (0,0,15,20); any other pair,
     * overlapping ones included, gives null.
     */
    private Rect mergeRects(Rect a, Rect b) {
        // horizontal merge
        if (a.y == b.y && a.height == b.height) {
            if (a.x + a.width == b.x) {
                return new Rect(a.x, a.y, a.width + b.width, a.height);
            }
            if (b.x + b.width == a.x) {
                return new Rect(b.x, b.y, b.width + a.width, b.height);
            }
        }
        // vertical merge
        if (a.x == b.x && a.width == b.width) {
            if (a.y + a.height == b.y) {
                return new Rect(a.x, a.y, a.width, a.height + b.height);
            }
            if (b.y + b.height == a.y) {
                return new Rect(b.x, b.y, b.width, b.height + a.height);
            }
        }
        return null;
    }

    private boolean isFree(Rect rect) {
        for (Rect placed : placements.values()) {
            if (rect.intersects(placed)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Ids start again at 1, so earlier ids can be handed out again.
     */
    public void clear() {
        freeRects.clear();
        placements.clear();
        freeRects.add(new Rect(0, 0, width, height));
        nextId = 1;
    }

    /**
     * Fraction of the area under placed outer rects, padding included: one 14x14 in 256x256 gives
     * 196 / 65536, about 0.003.
     */
    public float getUsage() {
        int totalArea = width * height;
        int usedArea = 0;
        for (Rect r : placements.values()) {
            usedArea += r.area();
        }
        return (float) usedArea / totalArea;
    }

    public int getPlacedCount() {
        return placements.size();
    }

    /**
     * Returns a copy, so callers cannot change the packer's free list.
     */
    public List<Rect> getFreeRects() {
        return new ArrayList<>(freeRects);
    }

    public Collection<Rect> getPlacements() {
        // Returns the map's live values view, not a copy, so it tracks later allocate and free
        // calls.
        return placements.values();
    }

    static class Point2 {
        int x, y;
        Point2(int x, int y) { this.x = x; this.y = y; }
    }
}
