/*
 * Counts draws and batches in two stages: the increment methods raise plain pending counters, and
 * flush copies them into the volatile fields that the getters read, then zeroes the pending ones.
 */
package net.selvotro.feather;

/**
 * Tracks per-frame rendering counters.
 */
public final class FrameStats {

    private static volatile boolean enabled = true;
    private static volatile int drawCount = 0;
    private static volatile int batchCount = 0;

    private static int pendingDrawCount = 0;
    private static int pendingBatchCount = 0;

    private FrameStats() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int getDrawCount() {
        return drawCount;
    }

    public static int getBatchCount() {
        return batchCount;
    }

    static void incrementDrawCount() {
        pendingDrawCount++;
    }

    static void incrementBatchCount() {
        pendingBatchCount++;
    }

    /**
     * Snapshots the pending counts into the published fields and resets them.
     */
    public static void flush() {
        // The getters therefore report the last flushed interval: 120 draws counted before a flush
        // read as 120 until the next flush.
        drawCount = pendingDrawCount;
        batchCount = pendingBatchCount;
        pendingDrawCount = 0;
        pendingBatchCount = 0;
    }
}
