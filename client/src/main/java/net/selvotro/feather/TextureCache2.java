package net.selvotro.feather;

/**
 * Switch and per-frame hit counters of the geometry snapshot cache. The counts of a frame are
 * published by {@link #flush()} at the frame's end.
 */
public final class TextureCache2 {

    private static volatile boolean enabled = true;

    public static volatile int lastHits;
    public static volatile int lastMisses;

    private static int hits;
    private static int misses;

    private TextureCache2() {
    }

    public static boolean isEnabled() {
        return enabled;
    }

    static void recordLookup(boolean matched) {
        if (matched) {
            hits++;
        } else {
            misses++;
        }
    }

    public static void flush() {
        lastHits = hits;
        lastMisses = misses;
        hits = 0;
        misses = 0;
    }
}
