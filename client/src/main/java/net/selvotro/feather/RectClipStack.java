/*
 * Sorts rectangles into ordered segments, each stored as four floats (left, top, right, bottom) in
 * two parallel arrays. segmentRects holds the bounds of rectangles placed by push, and
 * segmentUnions holds the bounds grown by addToAllSegments. push opens a new segment when a
 * rectangle overlaps the last segment's union; otherwise the rectangle sinks to the earliest
 * segment it can join without crossing an overlap. A NaN coordinate turns the rectangle into the
 * whole plane.
 */
package net.selvotro.feather;

import java.util.Arrays;

final class RectClipStack {

    static final float INFINITY = 1.0F / 0.0F;

    private float[] segmentRects = new float[8];
    private float[] segmentUnions = new float[8];
    private int segmentCount = 1;

    {
        clearSegment(this.segmentRects, 0);
        clearSegment(this.segmentUnions, 0);
    }

    void reset() {
        this.segmentCount = 1;
        clearSegment(this.segmentRects, 0);
        clearSegment(this.segmentUnions, 0);
    }

    int getSegmentCount() {
        return this.segmentCount;
    }

    void addToAllSegments(float left, float top, float right, float bottom) {
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)) {
            left = Float.NEGATIVE_INFINITY;
            top = Float.NEGATIVE_INFINITY;
            right = Float.POSITIVE_INFINITY;
            bottom = Float.POSITIVE_INFINITY;
        }

        for (int segment = 0; segment < this.segmentCount; segment++) {
            expandSegment(this.segmentUnions, segment, left, top, right, bottom);
        }
    }

    int push(float left, float top, float right, float bottom) {
        if (Float.isNaN(left) || Float.isNaN(top) || Float.isNaN(right) || Float.isNaN(bottom)) {
            left = Float.NEGATIVE_INFINITY;
            top = Float.NEGATIVE_INFINITY;
            right = Float.POSITIVE_INFINITY;
            bottom = Float.POSITIVE_INFINITY;
        }

        int lastIndex = this.segmentCount - 1;
        if (intersectsSegment(this.segmentUnions, lastIndex, left, top, right, bottom)) {
            int opened = this.segmentCount++;
            ensureCapacity(this.segmentCount);
            clearSegment(this.segmentRects, opened);
            clearSegment(this.segmentUnions, opened);
            expandSegment(this.segmentRects, opened, left, top, right, bottom);
            return opened;
        }

        // Example from a fresh stack: push(0,0,10,10) joins segment 0, and
        // addToAllSegments(0,0,5,5) sets union 0. push(2,2,8,8) overlaps that union and opens
        // segment 1. push(20,20,30,30) touches neither rects 1 nor union 0, so it returns 0.
        int segment = lastIndex;
        while (segment > 0
            && !intersectsSegment(this.segmentRects, segment, left, top, right, bottom)
            && !intersectsSegment(this.segmentUnions, segment - 1, left, top, right, bottom)) {
            segment--;
        }

        expandSegment(this.segmentRects, segment, left, top, right, bottom);
        return segment;
    }

    private void ensureCapacity(int segments) {
        if (this.segmentRects.length < segments * 4) {
            // Grows to at least the need, otherwise doubling: 3 segments need 12 floats, so a
            // length of 8 becomes max(12, 16) = 16.
            int length = Math.max(segments * 4, this.segmentRects.length * 2);
            this.segmentRects = Arrays.copyOf(this.segmentRects, length);
            this.segmentUnions = Arrays.copyOf(this.segmentUnions, length);
        }
    }

    /**
     * Empty means inverted bounds, with +infinity for left and top and -infinity for right and
     * bottom. The first expandSegment therefore adopts the given rectangle outright, and
     * intersectsSegment is false for any input.
     */
    private static void clearSegment(float[] rects, int segment) {
        int at = segment * 4;
        rects[at] = INFINITY;
        rects[at + 1] = INFINITY;
        rects[at + 2] = -INFINITY;
        rects[at + 3] = -INFINITY;
    }

    private static void expandSegment(float[] rects, int segment, float left, float top, float right, float bottom) {
        int at = segment * 4;
        rects[at] = Math.min(rects[at], left);
        rects[at + 1] = Math.min(rects[at + 1], top);
        rects[at + 2] = Math.max(rects[at + 2], right);
        rects[at + 3] = Math.max(rects[at + 3], bottom);
    }

    private static boolean intersectsSegment(float[] rects, int segment, float left, float top, float right, float bottom) {
        int at = segment * 4;
        // The comparisons are strict, so rectangles that only share an edge do not intersect.
        return rects[at] < right && left < rects[at + 2] && rects[at + 1] < bottom && top < rects[at + 3];
    }
}
