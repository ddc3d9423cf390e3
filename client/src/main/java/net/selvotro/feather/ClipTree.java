package net.selvotro.feather;

import it.unimi.dsi.fastutil.floats.FloatArrayList;
import it.unimi.dsi.fastutil.ints.IntArrayList;

/**
 * Splits the draws of one layer family into segments so that each draw stays above what it
 * overlaps. A draw goes into the lowest segment that keeps it above every earlier draw it
 * overlaps (same segment or higher) and above every child layer area it overlaps (a segment
 * above all segments that existed when the area was added). Draws that overlap nothing stay in
 * segment 0.
 */
final class ClipTree {
    /** Boxes as left, top, right, bottom, four floats each. */
    private final FloatArrayList boxes = new FloatArrayList();
    /** The lowest segment a draw overlapping each box may go into. */
    private final IntArrayList levels = new IntArrayList();
    private int topSegment;

    /**
     * Records a draw's box and returns the segment it must go into.
     */
    int push(float left, float top, float right, float bottom) {
        int segment = 0;
        for (int i = 0, n = this.levels.size(); i < n; i++) {
            int at = i * 4;
            if (left < this.boxes.getFloat(at + 2) && right > this.boxes.getFloat(at)
                  && top < this.boxes.getFloat(at + 3) && bottom > this.boxes.getFloat(at + 1)) {
                segment = Math.max(segment, this.levels.getInt(i));
            }
        }
        this.add(left, top, right, bottom, segment);
        this.topSegment = Math.max(this.topSegment, segment);
        return segment;
    }

    /**
     * Records an area drawn above every current segment, such as a child layer: later draws
     * overlapping it go into the segment after the highest one in use.
     */
    void addToAllSegments(float left, float top, float right, float bottom) {
        this.add(left, top, right, bottom, this.topSegment + 1);
    }

    void reset() {
        this.boxes.clear();
        this.levels.clear();
        this.topSegment = 0;
    }

    private void add(float left, float top, float right, float bottom, int level) {
        this.boxes.add(left);
        this.boxes.add(top);
        this.boxes.add(right);
        this.boxes.add(bottom);
        this.levels.add(level);
    }
}
