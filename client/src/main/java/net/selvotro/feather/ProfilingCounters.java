package net.selvotro.feather;

/**
 * Counters that are accumulated between publishes and exposed as the
 * values of the previous interval.
 *
 * <p>{@link #isEnabled()} reports the switch set via {@link #setEnabled(boolean)}.
 */
public final class ProfilingCounters {
    private ProfilingCounters() {}

    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Values of the last published interval; these stay 0 until the first publish.
     */
    private static volatile int lastPendingTicks = 0;
    private static volatile int lastPendingSamples = 0;

    /**
     * Incremented between publishes and never read directly by callers.
     */
    private static int pendingTicks = 0;
    private static int pendingSamples = 0;

    public static int getLastPendingTicks() {
        return lastPendingTicks;
    }

    public static int getLastPendingSamples() {
        return lastPendingSamples;
    }

    static void incrementTicks() {
        pendingTicks++;
    }

    static void incrementSamples() {
        pendingSamples++;
    }

    /**
     * Latches the pending counters into the published values and resets
     * them for the next publish interval.
     */
    public static void publishCounters() {
        // The pending values are copied before reset; reversing these steps would publish zeros.
        lastPendingTicks = pendingTicks;
        lastPendingSamples = pendingSamples;
        pendingTicks = 0;
        pendingSamples = 0;
    }

}
