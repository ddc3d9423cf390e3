/*
 * Times four item-atlas operations (schedule, flushPending, findFallback, renderItem), each into
 * its own RollingTimer keeping the last 120 durations. Each begin method, or currentNanos for the
 * flush, returns a System.nanoTime() stamp. The matching end method turns that stamp into a
 * duration sample. tick() logs a report at most every 5000 ms, then resets the timers, and on
 * every call zeroes the counters. The constructor sets enabled to false, so with it every begin
 * method and currentNanos return 0, every end method and tick return at once, and getSummary
 * returns "ItemAtlas: no data".
 */
package net.selvotro.feather;

import org.apache.logging.log4j.Logger;

public final class ItemAtlasProfiler {

    private static final Logger LOG = DevLog.getLogger("ItemAtlasProfiler");
    /**
     * Window size per timer; once 120 samples are stored, each new one overwrites the oldest.
     */
    private static final int SAMPLE_WINDOW = 120;
    /**
     * In microseconds; addSample compares it against nanoseconds times 1000, so a sample above
     * 1,000,000 ns counts as a spike.
     */
    private static final long SPIKE_THRESHOLD_US = 1000;

    private final RollingTimer scheduleStats;
    private final RollingTimer flushStats;
    private final RollingTimer fallbackStats;
    private final RollingTimer renderStats;

    /**
     * Incremented by the begin methods and zeroed on every tick, whether or not a report is
     * logged; none of them appear in the report.
     */
    private int scheduleCount = 0;
    private int fallbackCount = 0;
    private int renderCount = 0;

    /**
     * Starting at 0 makes the first enabled tick report at once, since currentTimeMillis minus 0
     * far exceeds 5000.
     */
    private long lastReportTime = 0;
    private static final long REPORT_INTERVAL_MS = 5000;

    private final boolean enabled;

    public ItemAtlasProfiler() {
        this.enabled = false;

        this.scheduleStats = new RollingTimer("schedule", SAMPLE_WINDOW);
        this.flushStats = new RollingTimer("flushPending", SAMPLE_WINDOW);
        this.fallbackStats = new RollingTimer("findFallback", SAMPLE_WINDOW);
        this.renderStats = new RollingTimer("renderItem", SAMPLE_WINDOW);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns 0 when disabled. endSchedule treats a 0 stamp as "not started" and records nothing,
     * so begin and end must be called as a pair.
     */
    public long beginSchedule() {
        if (!enabled) return 0;
        scheduleCount++;
        return System.nanoTime();
    }

    public void endSchedule(long startNanos) {
        if (!enabled || startNanos == 0) return;
        long elapsed = System.nanoTime() - startNanos;
        scheduleStats.addSample(elapsed);
    }

    /**
     * The flush has no begin method: the caller takes its stamp here and passes it to endFlush,
     * and no counter is incremented.
     */
    public long currentNanos() {
        return enabled ? System.nanoTime() : 0;
    }

    public void endFlush(long startNanos) {
        if (!enabled || startNanos == 0) return;
        long elapsed = System.nanoTime() - startNanos;
        flushStats.addSample(elapsed);
    }

    public long beginFallback() {
        if (!enabled) return 0;
        fallbackCount++;
        return System.nanoTime();
    }

    public void endFallback(long startNanos) {
        if (!enabled || startNanos == 0) return;
        long elapsed = System.nanoTime() - startNanos;
        fallbackStats.addSample(elapsed);
    }

    public long beginRender() {
        if (!enabled) return 0;
        renderCount++;
        return System.nanoTime();
    }

    public void endRender(long startNanos) {
        if (!enabled || startNanos == 0) return;
        long elapsed = System.nanoTime() - startNanos;
        renderStats.addSample(elapsed);
    }

    public void tick() {
        if (!enabled) return;

        long now = System.currentTimeMillis();
        if (now - lastReportTime >= REPORT_INTERVAL_MS) {
            logReport();
            lastReportTime = now;
        }

        scheduleCount = 0;
        fallbackCount = 0;
        renderCount = 0;
    }

    private void logReport() {
        // Skips the whole report when schedule and flush both lack data, even if fallback or
        // render hold samples. Those samples then stay in their timers until a later report resets
        // them.
        if (!scheduleStats.hasData() && !flushStats.hasData()) return;

        LOG.info("=== ItemAtlas Performance Report ===");

        if (scheduleStats.hasData()) {
            LOG.info("  schedule():     {}", scheduleStats.summary());
        }

        if (flushStats.hasData()) {
            LOG.info("  flushPending(): {}", flushStats.summary());
        }

        if (fallbackStats.hasData()) {
            LOG.info("  findFallback(): {}", fallbackStats.summary());
        }

        if (renderStats.hasData()) {
            LOG.info("  renderItem():   {}", renderStats.summary());
        }

        // Spike counts cover every sample since the last reset, including ones already evicted
        // from the 120-sample window.
        int totalSpikes = scheduleStats.getSpikeCount() + flushStats.getSpikeCount()
                        + fallbackStats.getSpikeCount() + renderStats.getSpikeCount();
        if (totalSpikes > 0) {
            LOG.warn("  SPIKES (>{}µs): schedule={}, flush={}, fallback={}, render={}",
                    SPIKE_THRESHOLD_US,
                    scheduleStats.getSpikeCount(),
                    flushStats.getSpikeCount(),
                    fallbackStats.getSpikeCount(),
                    renderStats.getSpikeCount());
        }

        LOG.info("====================================");

        // Resetting after logging makes each report cover only samples added since the previous
        // report, capped at the last 120 per timer.
        scheduleStats.reset();
        flushStats.reset();
        fallbackStats.reset();
        renderStats.reset();
    }

    public String getSummary() {
        // Uses only the flush timer and converts microseconds to milliseconds; for example, an
        // averageMicros of 1500 prints as "1.50ms".
        if (!enabled || !flushStats.hasData()) return "ItemAtlas: no data";
        return String.format("ItemAtlas: flush=%.2fms avg, %.2fms max, %d spikes",
                flushStats.averageMicros() / 1000.0,
                flushStats.maxMicros() / 1000.0,
                flushStats.getSpikeCount());
    }

    /**
     * Fixed-size ring buffer: cursor is the next slot to write, count is how many slots hold live
     * samples, and totalNanos is the sum of those live samples.
     */
    static class RollingTimer {
        private final String name;
        private final long[] samples;
        private final int capacity;
        private int cursor = 0;
        private int count = 0;
        private long minNanos = Long.MAX_VALUE;
        private long maxNanos = 0;
        private long totalNanos = 0;
        private int spikeCount = 0;

        RollingTimer(String name, int capacity) {
            this.name = name;
            this.capacity = capacity;
            this.samples = new long[capacity];
        }

        void addSample(long nanos) {
            // When the buffer is full, the slot at cursor holds the oldest sample, so it is
            // subtracted before being overwritten. With capacity 3 holding 10, 20 and 30 (total
            // 60), adding 40 gives 60 - 10 + 40 = 90.
            if (count >= capacity) {
                totalNanos -= samples[cursor];
            }

            samples[cursor] = nanos;
            totalNanos += nanos;
            cursor = (cursor + 1) % capacity;
            if (count < capacity) count++;

            // Min, max and spikeCount are not windowed: they span all samples since the last
            // reset, while average and count span only the window.
            if (nanos < minNanos) minNanos = nanos;
            if (nanos > maxNanos) maxNanos = nanos;
            if (nanos > SPIKE_THRESHOLD_US * 1000) spikeCount++;
        }

        boolean hasData() { return count > 0; }
        /**
         * The division is done as a double so the average keeps its fractional part instead of
         * truncating to whole nanoseconds.
         */
        double averageMicros() { return count == 0 ? 0 : (totalNanos / (double)count / 1000.0); }
        double minMicros() { return count == 0 ? 0 : minNanos / 1000.0; }
        double maxMicros() { return count == 0 ? 0 : maxNanos / 1000.0; }
        int getSpikeCount() { return spikeCount; }

        String summary() {
            if (count == 0) return "no data";
            return String.format("avg=%.1fµs, min=%.1fµs, max=%.1fµs, samples=%d",
                    averageMicros(), minMicros(), maxMicros(), count);
        }

        /**
         * The samples array is not cleared. No stale value is subtracted, because subtraction
         * resumes only once count reaches capacity, by which point every slot has been rewritten
         * since the reset.
         */
        void reset() {
            cursor = 0;
            count = 0;
            minNanos = Long.MAX_VALUE;
            maxNanos = 0;
            totalNanos = 0;
            spikeCount = 0;
        }
    }
}
