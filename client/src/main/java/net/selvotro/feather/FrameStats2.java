package net.selvotro.feather;

/**
 * Counts the overlay widgets replayed from their cache instead of being drawn again. While it is
 * disabled no widget skips its redraw. {@link #endFrame()} publishes the frame's count.
 */
public final class FrameStats2 {

    private static volatile boolean enabled = true;

    public static volatile int lastReplayedCount;

    private static int replayedCount;

    private FrameStats2() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    static void increment() {
        replayedCount++;
    }

    public static void endFrame() {
        lastReplayedCount = replayedCount;
        replayedCount = 0;
    }
}
