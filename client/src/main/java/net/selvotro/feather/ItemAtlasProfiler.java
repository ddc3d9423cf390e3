/*
 * Times four item-atlas operations with begin/end pairs: each begin returns a System.nanoTime()
 * start token, or 0 when disabled, and the matching end records the elapsed nanoseconds into that
 * operation's RollingTimer. maybeReport logs a report at most every five seconds and clears the
 * timers after logging, while getFlushSummary gives a one-line flush summary. The only constructor
 * sets enabled to false, so every begin returns 0 and every end, report and summary method exits
 * early.
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;

/**
 * Profiler for ItemAtlas performance optimization.
 * Tracks timing of critical operations with minimal overhead.
 *
 * <p>Disabled by default.
 */
public final class ItemAtlasProfiler {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ItemAtlasProfiler");

    private static final int WINDOW_SIZE = 120;
    /**
     * The threshold is in microseconds; RollingTimer multiplies it by 1000 to compare against
     * nanoseconds, so any sample above 1,000,000 ns counts as a spike.
     */
    private static final long SPIKE_THRESHOLD_US = 1000;

    private final RollingTimer schedule = new RollingTimer("schedule", WINDOW_SIZE);
    private final RollingTimer flushPending = new RollingTimer("flushPending", WINDOW_SIZE);
    private final RollingTimer findFallback = new RollingTimer("findFallback", WINDOW_SIZE);
    private final RollingTimer renderItem = new RollingTimer("renderItem", WINDOW_SIZE);

    private int scheduleCount = 0;
    private int fallbackCount = 0;
    private int renderCount = 0;
    /**
     * Starts at 0, so the first enabled maybeReport call always reports, since the current epoch
     * milliseconds far exceed 5000.
     */
    private long lastReportTime = 0;
    private static final long REPORT_INTERVAL_MS = 5000;

    private final boolean enabled;

    public ItemAtlasProfiler() {
        enabled = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long beginSchedule() {
        if (!enabled) return 0;
        scheduleCount++;
        return System.nanoTime();
    }

    public void endSchedule(long startTime) {
        // A 0 token means the begin call ran while disabled, so no sample is recorded.
        if (!enabled || startTime == 0) return;
        schedule.record(System.nanoTime() - startTime);
    }

    /**
     * Unlike the other begin methods, this one keeps no call count.
     */
    public long beginFlush() {
        return enabled ? System.nanoTime() : 0;
    }

    public void endFlush(long startTime) {
        if (!enabled || startTime == 0) return;
        flushPending.record(System.nanoTime() - startTime);
    }

    public long beginFallback() {
        if (!enabled) return 0;
        fallbackCount++;
        return System.nanoTime();
    }

    public void endFallback(long startTime) {
        if (!enabled || startTime == 0) return;
        findFallback.record(System.nanoTime() - startTime);
    }

    public long beginRender() {
        if (!enabled) return 0;
        renderCount++;
        return System.nanoTime();
    }

    public void endRender(long startTime) {
        if (!enabled || startTime == 0) return;
        renderItem.record(System.nanoTime() - startTime);
    }

    public void maybeReport() {
        if (!enabled) return;

        long now = System.currentTimeMillis();
        if (now - lastReportTime >= REPORT_INTERVAL_MS) {
            printReport();
            lastReportTime = now;
        }

        // These counters reset on every call, whether or not a report was printed.
        scheduleCount = 0;
        fallbackCount = 0;
        renderCount = 0;
    }

    private void printReport() {
        // When neither schedule nor flushPending has samples, nothing is logged and no timer is
        // reset, even if findFallback or renderItem hold samples.
        if (!schedule.hasSamples() && !flushPending.hasSamples()) {
            return;
        }

        logger.info("=== ItemAtlas Performance Report ===");

        if (schedule.hasSamples()) {
            logger.info("  schedule():     {}", schedule.describe());
        }
        if (flushPending.hasSamples()) {
            logger.info("  flushPending(): {}", flushPending.describe());
        }
        if (findFallback.hasSamples()) {
            logger.info("  findFallback(): {}", findFallback.describe());
        }
        if (renderItem.hasSamples()) {
            logger.info("  renderItem():   {}", renderItem.describe());
        }

        int totalSpikes = schedule.getSpikeCount() + flushPending.getSpikeCount() +
                findFallback.getSpikeCount() + renderItem.getSpikeCount();
        if (totalSpikes > 0) {
            logger.warn("  SPIKES (>{}µs): schedule={}, flush={}, fallback={}, render={}",
                    SPIKE_THRESHOLD_US,
                    schedule.getSpikeCount(), flushPending.getSpikeCount(),
                    findFallback.getSpikeCount(), renderItem.getSpikeCount());
        }

        logger.info("====================================");

        // Resetting all four timers makes each report cover only samples recorded since the
        // previous one.
        schedule.reset();
        flushPending.reset();
        findFallback.reset();
        renderItem.reset();
    }

    public String getFlushSummary() {
        if (!enabled || !flushPending.hasSamples()) {
            return "ItemAtlas: no data";
        }
        // Microsecond values are divided by 1000 to get milliseconds, so an average of 2500 µs
        // prints as "2.50ms".
        return String.format("ItemAtlas: flush=%.2fms avg, %.2fms max, %d spikes",
                flushPending.getAverageMicros() / 1000.0,
                flushPending.getMaxMicros() / 1000.0,
                flushPending.getSpikeCount());
    }

    /**
     * Keeps the last windowSize samples in a circular array for the average, while min, max and
     * spikeCount cover every sample since the last reset.
     */
    static class RollingTimer {
        private final String name;
        private final long[] window;
        private final int windowSize;
        private int writeIndex = 0;
        private int sampleCount = 0;
        private long minNanos = Long.MAX_VALUE;
        private long maxNanos = 0;
        private long totalNanos = 0;
        private int spikeCount = 0;

        RollingTimer(String name, int windowSize) {
            this.name = name;
            this.windowSize = windowSize;
            this.window = new long[windowSize];
        }

        void record(long nanos) {
            // Once the window is full, the slot at writeIndex holds the oldest sample, and its
            // value must leave totalNanos before it is overwritten. For example, a window of size
            // 3 holds a, b and c; recording d subtracts a and stores d at slot 0, which leaves a
            // total of b+c+d and a sampleCount of 3.
            if (sampleCount >= windowSize) {
                // Window would overflow after this sample - evict oldest
                totalNanos -= window[writeIndex];
            }

            window[writeIndex] = nanos;
            totalNanos += nanos;
            writeIndex = (writeIndex + 1) % windowSize;

            if (sampleCount < windowSize) {
                sampleCount++;
            }

            // Track extremes
            if (nanos < minNanos) minNanos = nanos;
            if (nanos > maxNanos) maxNanos = nanos;

            // Track spikes
            if (nanos > SPIKE_THRESHOLD_US * 1000) {
                spikeCount++;
            }
        }

        boolean hasSamples() {
            return sampleCount > 0;
        }

        double getAverageMicros() {
            if (sampleCount == 0) return 0;
            // For example, 600,000 ns over 3 samples gives 200.0 µs.
            return (double) totalNanos / sampleCount / 1000.0;
        }

        double getMinMicros() {
            // The guard keeps the Long.MAX_VALUE starting minimum out of the results.
            if (sampleCount == 0) return 0;
            return minNanos / 1000.0;
        }

        double getMaxMicros() {
            if (sampleCount == 0) return 0;
            return maxNanos / 1000.0;
        }

        int getSpikeCount() {
            return spikeCount;
        }

        String describe() {
            if (sampleCount == 0) return "no data";
            return String.format("avg=%.1fµs, min=%.1fµs, max=%.1fµs, samples=%d",
                    getAverageMicros(), getMinMicros(), getMaxMicros(), sampleCount);
        }

        /**
         * The array is left as is: with sampleCount at 0, nothing is subtracted until every slot
         * has been rewritten.
         */
        void reset() {
            writeIndex = 0;
            sampleCount = 0;
            minNanos = Long.MAX_VALUE;
            maxNanos = 0;
            totalNanos = 0;
            spikeCount = 0;
        }
    }
}
