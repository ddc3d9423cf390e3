/*
 * Packs rectangles into one fixed-size page as horizontal shelves stacked downward. findAllocation
 * pads each request on every side, asks findShelf for an existing shelf under the chosen heuristic
 * or opens a new one at usedHeight as tall as that padded request, then takes an x slot from the
 * shelf. Each result is kept as a Placement under a new id so release can hand the slot back to
 * its shelf for reuse; shelves and the height they use remain until clear.
 */
package net.selvotro.feather;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class ShelfAtlasPacker implements AtlasPacker {
    private final int width;
    private final int height;
    private final int padding;
    private final Heuristic heuristic;

    /**
     * NEXT_FIT tries only the newest shelf; the best-fit variants scan every shelf with enough
     * width and height and take the one with the least leftover.
     */
    public enum Heuristic {
        NEXT_FIT,
        BEST_HEIGHT_FIT,
        BEST_AREA_FIT
    }

    private final List<Shelf> shelves = new ArrayList<>();
    private final Map<Integer, Placement> placements = new HashMap<>();

    /**
     * Ids start at 1 and grow until clear resets them, so an id can repeat after a clear.
     */
    private int nextId = 1;
    /**
     * Height taken by all shelves so far; each new shelf starts at this y.
     */
    private int usedHeight = 0;

    public ShelfAtlasPacker(int width, int height, int padding, Heuristic heuristic) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException(
                "Atlas dimensions must be positive, got: " + width + "x" + height
            );
        }
        if (padding < 0) {
            throw new IllegalArgumentException(
                "Padding must be non-negative, got: " + padding
            );
        }
        if (heuristic == null) {
            throw new IllegalArgumentException("Heuristic cannot be null");
        }

        this.width = width;
        this.height = height;
        this.padding = padding;
        this.heuristic = heuristic;
    }

    @Nullable
    @Override
    public AtlasPacker.Allocation findAllocation(int w, int h) {
        if (w <= 0 || h <= 0) {
            return null;
        }

        if (w > Integer.MAX_VALUE - padding * 2 || h > Integer.MAX_VALUE - padding * 2) {
            return null;
        }

        // Example: padding 2 and a 10x6 request give a 14x10 slot, with the content 2 pixels in
        // from the slot's left and top.
        int pw = w + padding * 2;
        int ph = h + padding * 2;

        if (pw > width || ph > height) {
            return null;
        }

        Shelf shelf = findShelf(pw, ph);

        // No shelf fits, so a new one opens below the others if the page has room; its height
        // stays ph, so a taller item later needs another shelf.
        if (shelf == null) {
            if (usedHeight + ph > height) {
                return null;
            }
            shelf = new Shelf(usedHeight, ph, width);
            shelves.add(shelf);
            usedHeight += ph;
        }

        int paddedX = shelf.allocate(pw);
        // allocate gives -1 only when no gap or tail space fits; a new shelf starts at cursor 0
        // and pw is at most width.
        if (paddedX < 0) {
            return null;
        }

        int id = nextId++;
        int contentX = paddedX + padding;
        int contentY = shelf.top + padding;

        AtlasPacker.Allocation rect = new AtlasPacker.Allocation(
            id,
            contentX, contentY,
            w, h,
            paddedX, shelf.top,
            pw, ph
        );

        placements.put(id, new Placement(rect, shelf, paddedX, pw));

        return rect;
    }

    /**
     * Returns a shelf with room for pw and height at least ph, or null so the caller opens one.
     * Under the best-fit heuristics only a strictly smaller value replaces the best, so ties keep
     * the earliest shelf.
     */
    @Nullable
    private Shelf findShelf(int pw, int ph) {
        switch (heuristic) {
            case NEXT_FIT:
                if (!shelves.isEmpty()) {
                    Shelf last = shelves.get(shelves.size() - 1);
                    if (last.canFit(pw) && last.height >= ph) {
                        return last;
                    }
                }
                return null;

            case BEST_HEIGHT_FIT:
                Shelf bestHeight = null;
                int bestHeightDiff = Integer.MAX_VALUE;
                for (Shelf shelf : shelves) {
                    if (shelf.canFit(pw) && shelf.height >= ph) {
                        int diff = shelf.height - ph;
                        if (diff < bestHeightDiff) {
                            bestHeightDiff = diff;
                            bestHeight = shelf;
                        }
                    }
                }
                return bestHeight;

            case BEST_AREA_FIT:
                Shelf bestArea = null;
                int bestWaste = Integer.MAX_VALUE;
                for (Shelf shelf : shelves) {
                    if (shelf.canFit(pw) && shelf.height >= ph) {
                        // Example: shelf height 20, ph 12 and pw 14 give waste (20 - 12) * 14 =
                        // 112.
                        int waste = (shelf.height - ph) * pw;
                        if (waste < bestWaste) {
                            bestWaste = waste;
                            bestArea = shelf;
                        }
                    }
                }
                return bestArea;

            default:
                return null;
        }
    }

    @Override
    public boolean release(int allocationId) {
        // Unknown or already released ids return false; the shelf and usedHeight stay as they are
        // even if the shelf empties.
        Placement placement = placements.remove(allocationId);
        if (placement == null) return false;
        placement.shelf.release(placement.x, placement.y);
        return true;
    }

    @Override
    public void clear() {
        shelves.clear();
        placements.clear();
        usedHeight = 0;
        nextId = 1;
    }

    @Override
    public float getOccupancy() {
        // Padded areas count as used. Example: one 30x30 item with padding 1 on a 512x512 page
        // gives 1024 / 262144, about 0.0039.
        long used = 0;
        for (AtlasPacker.Allocation rect : getAllocations()) {
            used += rect.getPaddedArea();
        }
        long total = (long) width * height;
        return total == 0 ? 0f : (float) used / total;
    }

    @Override
    public int getAllocationCount() {
        return placements.size();
    }

    @Override
    public int getPageWidth() {
        return width;
    }

    @Override
    public int getPageHeight() {
        return height;
    }

    @Override
    public int getPadding() {
        return padding;
    }

    @Override
    public boolean canPlace(int w, int h) {
        // Changes nothing: true if any shelf, whatever the heuristic, has room and height, or if a
        // new shelf of height ph fits below usedHeight.
        if (w <= 0 || h <= 0) return false;
        if (w > Integer.MAX_VALUE - padding * 2 || h > Integer.MAX_VALUE - padding * 2) return false;
        int pw = w + padding * 2;
        int ph = h + padding * 2;
        for (Shelf shelf : shelves) {
            if (shelf.canFit(pw) && shelf.height >= ph) {
                return true;
            }
        }
        return usedHeight + ph <= height && pw <= width;
    }

    @Override
    public Collection<AtlasPacker.Allocation> getAllocations() {
        // A new list is built per call, so adding to or removing from it leaves the packer
        // unchanged.
        List<AtlasPacker.Allocation> result = new ArrayList<>(placements.size());
        for (Placement p : placements.values()) {
            result.add(p.rect);
        }
        return result;
    }

    @Override
    public AtlasPacker.PackingAlgorithm getAlgorithm() {
        return heuristic == Heuristic.BEST_HEIGHT_FIT
            ? AtlasPacker.PackingAlgorithm.SHELF_BEST_HEIGHT_FIT
            : heuristic == Heuristic.BEST_AREA_FIT
                ? AtlasPacker.PackingAlgorithm.SHELF_BEST_AREA_FIT
                : AtlasPacker.PackingAlgorithm.SHELF_NEXT_FIT;
    }

    /**
     * One row of the page: space from cursor to totalWidth is free, and freeSpans holds freed gaps
     * before cursor as {x, width} pairs.
     */
    static class Shelf {
        final int top;
        final int height;
        final int totalWidth;
        int cursor = 0;
        final List<int[]> freeSpans = new ArrayList<>();

        Shelf(int top, int height, int totalWidth) {
            this.top = top;
            this.height = height;
            this.totalWidth = totalWidth;
        }

        boolean canFit(int pw) {
            if (cursor + pw <= totalWidth) return true;
            for (int[] span : freeSpans) {
                if (span[1] >= pw) return true;
            }
            return false;
        }

        int allocate(int pw) {
            // Gaps are tried first, first fit in list order, before the tail grows; a larger gap
            // keeps its right part. Example: gap {10, 30} and pw 12 return x 10 and leave {22,
            // 18}.
            for (int i = 0; i < freeSpans.size(); i++) {
                int[] span = freeSpans.get(i);
                if (span[1] >= pw) {
                    int resultX = span[0];
                    if (span[1] == pw) {
                        freeSpans.remove(i);
                    } else {
                        span[0] += pw;
                        span[1] -= pw;
                    }
                    return resultX;
                }
            }
            if (cursor + pw <= totalWidth) {
                int resultX = cursor;
                cursor += pw;
                return resultX;
            }
            return -1;
        }

        void release(int x, int pw) {
            // Absorbs every gap that touches or overlaps the freed span, walking backwards so
            // removals don't shift unvisited indexes. Example: gaps {0, 10} and {20, 5} and a
            // release of x 10, width 10 give {0, 25}.
            int mergedX = x;
            int mergedW = pw;
            for (int i = freeSpans.size() - 1; i >= 0; i--) {
                int[] span = freeSpans.get(i);
                int spanEnd = span[0] + span[1];
                int mergedEnd = mergedX + mergedW;
                if (spanEnd == mergedX) {
                    mergedX = span[0];
                    mergedW += span[1];
                    freeSpans.remove(i);
                } else if (mergedEnd == span[0]) {
                    mergedW += span[1];
                    freeSpans.remove(i);
                } else if (spanEnd > mergedX && span[0] < mergedEnd) {
                    int starts = Math.min(span[0], mergedX);
                    int ends = Math.max(spanEnd, mergedEnd);
                    mergedX = starts;
                    mergedW = ends - starts;
                    freeSpans.remove(i);
                }
            }
            // A span ending at cursor goes back to the tail: cursor 40 and a freed {25, 15} move
            // cursor to 25.
            if (mergedX + mergedW == cursor) {
                cursor = mergedX;
            } else {
                freeSpans.add(new int[]{ mergedX, mergedW });
            }
        }
    }

    /**
     * Links an allocation to its shelf; x is the padded x and y receives the padded width, which
     * release passes to Shelf.release as the span width.
     */
    static class Placement {
        final AtlasPacker.Allocation rect;
        final Shelf shelf;
        final int x;
        final int y;

        Placement(AtlasPacker.Allocation rect, Shelf shelf, int x, int y) {
            this.rect = rect;
            this.shelf = shelf;
            this.x = x;
            this.y = y;
        }
    }
}
