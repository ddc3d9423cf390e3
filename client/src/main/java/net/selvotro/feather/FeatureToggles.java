package net.selvotro.feather;

/**
 * Global feature toggle with render counters.
 * 
 * <p>The toggle defaults to enabled.
 * 
 * <p>Thread safety: Uses volatile for cross-thread visibility without synchronization.
 */
public final class FeatureToggles {

    // Volatile for cross-thread visibility without lock overhead
    private static volatile boolean enabled = true;

    private FeatureToggles() {}

    /**
     * Check if feature is enabled for rendering.
     * @return true if features should render
     */
    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable or disable features.
     * @param value true to enable features, false to disable
     */
    public static void setEnabled(boolean value) {
        // A single volatile write, so the next isEnabled call on any thread sees it.
        enabled = value;
    }

    // Informational counters
    private static volatile int renderedCount = 0;
    private static volatile int replayedCount = 0;

    /**
     * The counters are only reported. Nothing in this class reads them to decide whether to
     * render.
     */
    public static int getRenderedCount() { return renderedCount; }
    public static int getReplayedCount() { return replayedCount; }
    /**
     * These are two separate volatile stores. A reader between them can see the new rendered count
     * with the old replayed count.
     */
    static void setCounts(int rendered, int replayed) {
        renderedCount = rendered;
        replayedCount = replayed;
    }
}
