/*
 * Callback that forEachSegment invokes with each segment's start offset and length.
 */
package net.selvotro.feather;

public interface SegmentConsumer {
    void accept(int offset, int size);
}
