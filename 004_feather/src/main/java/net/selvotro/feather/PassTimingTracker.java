/*
 * Measures GPU time per render pass using pairs of timestamp queries drawn from a fixed pool.
 * beginFrame creates the queries on first use, reads back the previous frame's results, then
 * resets the per-frame state and opens recording. While recording is open, beginPass and endPass
 * write the start and end timestamps for a slot, and endFrame closes recording. Results therefore
 * arrive one frame late, and smoothed values are kept only for slots that were active in that
 * frame. When development mode is off or timer queries are unsupported, the recording methods
 * return immediately and no queries are created.
 */
package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2LongArrayMap;
import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

/**
 * GPU timestamp tracker for per-pass timing measurement.
 * Uses GL33.glQueryCounter for GPU timestamps.
 * 
 * Zero overhead when development mode is disabled via FeatherFlags.
 *
 */
public final class PassTimingTracker {
    private static final Logger LOG = DevLog.getLogger("PassTimingTracker");

    /**
     * Each pass uses two queries, so the pool array holds 128 query names, and the k-th pass begun
     * in a frame owns indices 2k and 2k+1.
     */
    private static final int QUERY_POOL_SIZE = 64; // Maximum passes to track in a single frame

    private final int[] queries = new int[QUERY_POOL_SIZE * 2];
    private int queryCount = 0;

    /**
     * Maps a slot to its {start, end} index pair into queries for the frame being recorded;
     * collectResults reads it before beginFrame clears it.
     */
    private final Int2ObjectArrayMap<int[]> passQueries = new Int2ObjectArrayMap<>();
    private final Int2LongArrayMap lastDurations = new Int2LongArrayMap();
    private final Int2ObjectArrayMap<String> passNames = new Int2ObjectArrayMap<>();

    /**
     * Exponential moving average per slot: each new sample contributes SMOOTHING_ALPHA, or 20%,
     * and the previous average contributes the other 80%.
     */
    private final Int2LongArrayMap smoothedDurations = new Int2LongArrayMap();
    private static final float SMOOTHING_ALPHA = 0.2f;

    /**
     * Slots begun in the current frame. The next collectResults uses this set to prune smoothed
     * values and names for slots that no longer run.
     */
    private final IntSet activePasses = new IntOpenHashSet();

    private boolean initialized = false;
    private boolean recording = false;

    private boolean enabled = false;

    private boolean poolExhaustedWarned = false;
    private boolean checkTimerSupport() {
        if (!FeatherFlags.isDevelopmentModeEnabled()) {
            return false;
        }

        try {
            GlCompatBridge compat = GlCompatBridge.getInstance();
            return compat.timerQuerySupported;
        } catch (IllegalStateException e) {
            return false;
        }
    }
    private void initQueries() {
        if (initialized) return;

        // initialized is set even when disabled, so the support check runs only once until
        // cleanup.
        enabled = checkTimerSupport();
        if (!enabled) {
            initialized = true;
            return;
        }

        GL15.glGenQueries(queries);
        initialized = true;
        LOG.debug("Pass timing tracker initialized with {} queries", queries.length);
    }
    public void beginFrame() {
        if (!initialized) initQueries();
        if (!enabled) return;

        // This must run before passQueries is cleared, because it looks up last frame's query
        // indices there.
        collectResults();

        passQueries.clear();
        activePasses.clear();
        queryCount = 0;
        recording = true;
        poolExhaustedWarned = false;
    }
    public void endFrame() {
        if (!enabled) return;
        recording = false;
    }
    public void beginPass(int passSlot, String passName) {
        if (!enabled || !recording) return;

        // Once 64 passes are begun, later passes get no queries, and endPass ignores them. The
        // warning appears at most once per frame because beginFrame resets the flag.
        if (queryCount >= QUERY_POOL_SIZE) {
            if (!poolExhaustedWarned) {
                LOG.warn("Pass timing query pool exhausted ({} passes). " +
                        "Timing data for pass '{}' and subsequent passes will be incomplete. " +
                        "Consider increasing QUERY_POOL_SIZE.", QUERY_POOL_SIZE, passName);
                poolExhaustedWarned = true;
            }
            return;
        }

        // Example: the third pass of a frame sees queryCount 2 and uses indices 4 and 5.
        int startIdx = queryCount * 2;
        int endIdx = startIdx + 1;
        queryCount++;

        // A slot begun twice in one frame overwrites its index pair, so only the later pair is
        // read back, though both still consume the pool.
        passQueries.put(passSlot, new int[]{startIdx, endIdx});
        passNames.put(passSlot, passName);
        activePasses.add(passSlot);

        GL33.glQueryCounter(queries[startIdx], GL33.GL_TIMESTAMP);
    }
    public void endPass(int passSlot) {
        if (!enabled || !recording) return;

        int[] queries = passQueries.get(passSlot);
        if (queries == null) return;

        GL33.glQueryCounter(this.queries[queries[1]], GL33.GL_TIMESTAMP);
    }
    private void collectResults() {
        lastDurations.clear();

        for (Int2ObjectMap.Entry<int[]> entry : passQueries.int2ObjectEntrySet()) {
            int passSlot = entry.getIntKey();
            int[] queryIdx = entry.getValue();

            // Results are read only when both queries report availability, so a slow GPU never
            // stalls this call. Skipped slots are missing from lastDurations for that frame but
            // keep their previous smoothed value.
            int startAvailable = GL15.glGetQueryObjecti(
                    this.queries[queryIdx[0]], GL15.GL_QUERY_RESULT_AVAILABLE);
            int endAvailable = GL15.glGetQueryObjecti(
                    this.queries[queryIdx[1]], GL15.GL_QUERY_RESULT_AVAILABLE);

            if (startAvailable == GL15.GL_FALSE || endAvailable == GL15.GL_FALSE) {
                continue;
            }

            long startTime = GL33.glGetQueryObjecti64(
                    this.queries[queryIdx[0]], GL15.GL_QUERY_RESULT);
            long endTime = GL33.glGetQueryObjecti64(
                    this.queries[queryIdx[1]], GL15.GL_QUERY_RESULT);

            long duration = endTime - startTime;
            lastDurations.put(passSlot, duration);

            // The first sample seeds the average with itself. Example: a smoothed value of
            // 1,000,000 ns and a new sample of 2,000,000 ns give 0.8·1e6 + 0.2·2e6 = 1,200,000 ns.
            long currentSmoothed = smoothedDurations.getOrDefault(passSlot, duration);
            long newSmoothed = (long) ((1 - SMOOTHING_ALPHA) * currentSmoothed +
                                       SMOOTHING_ALPHA * duration);
            smoothedDurations.put(passSlot, newSmoothed);
        }

        // activePasses still holds the previous frame's slots here, because beginFrame clears it
        // only after this call.
        smoothedDurations.keySet().removeIf(slot -> !activePasses.contains(slot));
        passNames.keySet().removeIf(slot -> !activePasses.contains(slot));
    }
    public long getLastDuration(int passSlot) {
        // -1 means no completed reading for that slot in the last readback.
        return lastDurations.getOrDefault(passSlot, -1);
    }
    public long getSmoothedDuration(int passSlot) {
        return smoothedDurations.getOrDefault(passSlot, -1);
    }
    public void logSummary() {
        if (!enabled || smoothedDurations.isEmpty()) {
            LOG.info("Pass timing not available (debug mode disabled or no data)");
            return;
        }

        LOG.info("=== Pass Timing Summary ===");

        long totalTime = 0;
        List<PassTiming> sorted = new ArrayList<>();

        for (Int2LongMap.Entry entry : smoothedDurations.int2LongEntrySet()) {
            int passSlot = entry.getIntKey();
            long duration = entry.getLongValue();
            String name = passNames.getOrDefault(passSlot, "Unknown");
            sorted.add(new PassTiming(passSlot, name, duration));
            totalTime += duration;
        }

        // Sort by duration (longest first)
        sorted.sort(java.util.Comparator.comparingLong(t -> -t.durationNs));

        // Log each pass
        for (PassTiming timing : sorted) {
            double ms = timing.durationNs / 1_000_000.0;
            // The percentage is relative to the sum of the smoothed durations. A zero total yields
            // 0 instead of a division by zero.
            double percent = totalTime > 0 ? (timing.durationNs * 100.0 / totalTime) : 0.0;

            LOG.info(String.format("  [%3d] %-40s %8.3f ms (%5.1f%%)",
                    timing.slot, timing.name, ms, percent));
        }

        double totalMs = totalTime / 1_000_000.0;
        LOG.info(String.format("Total GPU time: %.3f ms", totalMs));
        LOG.info("===========================");
    }
    public List<PassTiming> getPassTimings() {
        List<PassTiming> result = new ArrayList<>();

        for (Int2LongMap.Entry entry : smoothedDurations.int2LongEntrySet()) {
            int passSlot = entry.getIntKey();
            long duration = entry.getLongValue();
            String name = passNames.getOrDefault(passSlot, "Unknown");
            result.add(new PassTiming(passSlot, name, duration));
        }

        result.sort(java.util.Comparator.comparingLong(t -> -t.durationNs));
        return result;
    }
    public boolean isEnabled() {
        return enabled && initialized;
    }
    public void cleanup() {
        if (initialized && enabled) {
            // Clearing initialized makes the next beginFrame regenerate the queries and re-check
            // support. Smoothed durations and names are kept.
            GL15.glDeleteQueries(queries);
            passQueries.clear();
            initialized = false;
            enabled = false;
        }
    }
    public static class PassTiming {
        public final int slot;
        public final String name;
        public final long durationNs;

        public PassTiming(int slot, String name, long durationNs) {
            this.slot = slot;
            this.name = name;
            this.durationNs = durationNs;
        }

        public double getDurationMs() {
            return durationNs / 1_000_000.0;
        }
    }
}
