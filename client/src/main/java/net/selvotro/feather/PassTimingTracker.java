package net.selvotro.feather;

import it.unimi.dsi.fastutil.ints.Int2IntArrayMap;
import it.unimi.dsi.fastutil.ints.Int2LongArrayMap;
import it.unimi.dsi.fastutil.ints.Int2LongMap;
import it.unimi.dsi.fastutil.ints.Int2LongOpenHashMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectArrayMap;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.logging.log4j.Logger;
import org.lwjgl.opengl.GL15;
import org.lwjgl.opengl.GL33;

/**
 * Tracks GPU timing for individual render passes using OpenGL timer queries.
 * Uses a ring buffer of query objects to avoid stalls.
 *
 * <p>Usage:
 * <pre>
 * tracker.beginFrame(); // also collects results of earlier frames
 * tracker.beginPass(passId, "MyPass");
 * // ... render ...
 * tracker.endPass(passId);
 * tracker.endFrame();
 * </pre>
 */
public final class PassTimingTracker {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("PassTimingTracker");

    /**
     * Each timed pass takes two slots, so at most 256 pass timings can be in flight across all
     * unread frames.
     */
    private static final int RING_SIZE = 512;
    /**
     * Weight of the newest sample in the running average: avg 1,000,000 ns and a sample of
     * 2,000,000 ns give 1,200,000 ns.
     */
    private static final float SMOOTHING_FACTOR = 0.2f;

    // Query object ring buffer
    private final int[] queryIds = new int[RING_SIZE];
    /**
     * Per-slot metadata set by allocateSlot. It tells collectResults which pass a resolved query
     * belongs to and whether it is the start or the end.
     */
    private final int[] passIndexBySlot = new int[RING_SIZE];
    private final boolean[] isEndBySlot = new boolean[RING_SIZE];

    // In-flight state: end query slots of this frame, unmatched start timestamps and
    // the number of queries still pending per pass.
    private final Int2IntArrayMap endSlotByPass = new Int2IntArrayMap();
    /**
     * Holds a resolved start timestamp until its end resolves. Starts are read before their ends
     * because the start slot is always allocated first.
     */
    private final Int2LongOpenHashMap startTimestampByPass = new Int2LongOpenHashMap();
    /**
     * +2 per beginPass, -1 per resolved query. A pass with an entry here still has queries in
     * flight and is never evicted.
     */
    private final Int2IntArrayMap pendingCountByPass = new Int2IntArrayMap();
    // Most recent elapsed time per pass resolved this frame.
    private final Int2LongArrayMap lastElapsedByPass = new Int2LongArrayMap();
    // Persistent diagnostic state, held across frames; evicted when a pass stops reporting.
    private final Int2ObjectArrayMap<String> passNames = new Int2ObjectArrayMap<>();
    private final Int2LongArrayMap averageByPass = new Int2LongArrayMap();
    // Passes begun since the last beginFrame(), for stale-entry eviction.
    private final IntSet activePasses = new IntOpenHashSet();

    // Ring buffer state
    private long writeCounter = 0;
    /**
     * Both counters only grow. The slot is counter % RING_SIZE. writeCounter - readCounter is the
     * number of queries in flight and is kept at or below RING_SIZE.
     */
    private long readCounter = 0;
    private boolean initialized = false;
    private boolean frameActive = false;
    private boolean supported = false;
    private boolean warnedRingFull = false;

    public PassTimingTracker() {
        // Sentinel -1 = pass not started this frame.
        this.endSlotByPass.defaultReturnValue(-1);
        // Sentinel Long.MIN_VALUE = no unmatched start queued for this pass.
        this.startTimestampByPass.defaultReturnValue(Long.MIN_VALUE);
    }

    /**
     * If the env flag is off, or the dev/disable check fails, the tracker is marked initialized
     * and stays unsupported for good. Without a GL context it stays uninitialized and is retried
     * on the next beginFrame.
     */
    private void initialize() {
        if (!DebugConfig.getBoolean("WISH_PASS_GPU_TIMING")) {
            initialized = true;
            return;
        }

        // Only enable in debug/dev mode
        if (!WishFlags.isDevMode() && !DisableFlags.isEnabled()) {
            initialized = true;
            return;
        }

        // Querying capabilities needs a live GL context, so re-attempt each frame
        // until one exists.
        boolean hasTimerQuery;
        try {
            hasTimerQuery = GlCompatBridge.getInstance().timerQuerySupported;
        } catch (IllegalStateException ignored) {
            return; // no context yet; retry next frame
        }

        // Set before the capability check, so a context without timer queries is queried once, not
        // every frame.
        initialized = true;

        if (!hasTimerQuery) {
            return;
        }

        // All RING_SIZE query ids are generated once and reused until cleanup.
        GL15.glGenQueries(queryIds);
        supported = true;
        logger.debug("Pass timing tracker initialized with a {}-slot query ring", RING_SIZE);
    }

    /**
     * Call at the start of each frame before any passes.
     */
    public void beginFrame() {
        if (!initialized) {
            initialize();
        }
        if (!supported) return;

        // Must run before activePasses is cleared. isStale still sees last frame's passes then, so
        // their diagnostics are not evicted.
        collectResults();
        endSlotByPass.clear();
        activePasses.clear();

        frameActive = true;
        // Re-armed each frame, so the ring-full warning is logged at most once per frame.
        warnedRingFull = false;
    }

    /**
     * Call at the end of each frame after all passes.
     */
    public void endFrame() {
        if (!supported) return;
        // After this, beginPass and endPass are ignored until the next beginFrame.
        frameActive = false;
    }

    /**
     * Begin timing a pass. Call at the start of pass execution.
     * Reserves a start and an end query slot and records the start timestamp.
     *
     * @param passIndex Pass index
     * @param passName Debug/diagnostic name
     */
    public void beginPass(int passIndex, String passName) {
        if (!supported || !frameActive) return;

        // Both queries must fit; if not, the GPU is too far behind. Skip timing for
        // the remainder of this frame rather than corrupt the slot map.
        if (writeCounter + 2 - readCounter > RING_SIZE) {
            if (!warnedRingFull) {
                logger.warn("Pass timing query ring is full ({} slots), the GPU is too far behind. " +
                    "Pass '{}' and the later passes of this frame aren't timed.", RING_SIZE, passName);
                warnedRingFull = true;
            }
            // Drops any end slot this pass reserved earlier in the frame, so its endPass records
            // nothing.
            endSlotByPass.remove(passIndex);
            return;
        }

        // Start and end slots are reserved back to back. The end slot is written only later, by
        // endPass.
        int startSlot = allocateSlot(passIndex, false);
        int endSlot = allocateSlot(passIndex, true);
        endSlotByPass.put(passIndex, endSlot);
        // get returns 0 for an absent pass, so the first begin sets the count to 2.
        pendingCountByPass.put(passIndex, pendingCountByPass.get(passIndex) + 2);
        passNames.put(passIndex, passName);
        activePasses.add(passIndex);

        // The GPU takes the timestamp once earlier commands complete, not when this call is made.
        GL33.glQueryCounter(queryIds[startSlot], GL33.GL_TIMESTAMP);
    }

    /**
     * Overwrites the slot's metadata without checking. Callers must check capacity first. Example:
     * writeCounter 513 gives slot 1.
     */
    private int allocateSlot(int passIndex, boolean isEnd) {
        int slot = (int) (writeCounter % RING_SIZE);
        writeCounter++;
        passIndexBySlot[slot] = passIndex;
        isEndBySlot[slot] = isEnd;
        return slot;
    }

    /**
     * End timing a pass. Call at the end of pass execution.
     * Only records an end query if {@link #beginPass} recorded its start query this
     * frame; otherwise {@code endSlotByPass} has no slot for this pass and the lookup
     * returns -1 (the map's default return value).
     *
     * @param passIndex Pass index
     */
    public void endPass(int passIndex) {
        if (!supported || !frameActive) return;

        int endSlot = endSlotByPass.get(passIndex);
        if (endSlot < 0) return;

        GL33.glQueryCounter(queryIds[endSlot], GL33.GL_TIMESTAMP);
    }

    /**
     * Collect results from completed queries.
     * Called from {@link #beginFrame()}.
     */
    private void collectResults() {
        // Cleared so getLastElapsed reports only samples resolved during this collection.
        lastElapsedByPass.clear();
        while (readCounter < writeCounter) {
            int readSlot = (int) (readCounter % RING_SIZE);
            int queryId = queryIds[readSlot];

            // Check if result is available (non-blocking)
            int available = GL15.glGetQueryObjecti(queryId, GL15.GL_QUERY_RESULT_AVAILABLE);
            // Queries are consumed strictly in allocation order. The first unready one ends the
            // scan, so readCounter never skips a slot.
            if (available == 0) break;  // Result not ready, stop processing

            // Get the result
            long timestamp = GL33.glGetQueryObjecti64(queryId, GL15.GL_QUERY_RESULT);
            int passIndex = passIndexBySlot[readSlot];

            if (isEndBySlot[readSlot]) {
                recordElapsed(passIndex, timestamp);
            } else {
                // Pair each start with its matching end via a per-pass map rather than
                // assuming alternation.
                startTimestampByPass.put(passIndex, timestamp);
            }

            int pending = pendingCountByPass.get(passIndex) - 1;
            // Also covers a pass with no count entry, where get returns 0 and pending becomes -1.
            // Removing the entry lets isStale treat the pass as idle.
            if (pending <= 0) {
                pendingCountByPass.remove(passIndex);
            } else {
                pendingCountByPass.put(passIndex, pending);
            }
            // Advancing here frees the slot for reuse by allocateSlot.
            readCounter++;
        }

        // Evict persistent per-pass diagnostics for any pass that stopped reporting.
        // Bounds these maps to the passes currently in use rather than every pass
        // name ever seen.
        averageByPass.keySet().removeIf(this::isStale);
        passNames.keySet().removeIf(this::isStale);
    }

    /**
     * Pairs a completed end timestamp with its matching start to compute elapsed time
     * and fold it into the per-pass average. Clears the cached start so the map entry
     * drains back to empty once the pass has no more in-flight timestamps.
     */
    private void recordElapsed(int passIndex, long endTimestamp) {
        long startTimestamp = startTimestampByPass.remove(passIndex);
        if (startTimestamp == Long.MIN_VALUE) return;  // start timestamp missing

        // GL timestamps are in nanoseconds: start 1,000,000 and end 1,250,000 give 250,000 ns
        // (0.25 ms).
        long elapsed = endTimestamp - startTimestamp;

        // Expose the raw latest sample for the current frame.
        lastElapsedByPass.put(passIndex, elapsed);

        // The first sample seeds the average with itself, so the average does not ramp up from
        // zero.
        long currentAvg = averageByPass.getOrDefault(passIndex, elapsed);
        long newAvg = (long) (currentAvg * (1.0f - SMOOTHING_FACTOR) +
            elapsed * SMOOTHING_FACTOR);
        averageByPass.put(passIndex, newAvg);
    }

    /** A pass is stale when it has no pending timestamps and wasn't begun this frame. */
    private boolean isStale(int passIndex) {
        return !activePasses.contains(passIndex) && !pendingCountByPass.containsKey(passIndex);
    }

    /**
     * Get the most recently resolved GPU time for a pass this frame, in nanoseconds.
     * @return elapsed nanoseconds from the latest completed sample this frame,
     *         or -1 if no new sample was resolved this frame.
     */
    public long getLastElapsed(int passIndex) {
        return lastElapsedByPass.getOrDefault(passIndex, -1L);
    }

    /**
     * Get the average GPU time for a pass in nanoseconds.
     * @return elapsed nanoseconds, or -1 if no data available
     */
    public long getAverageElapsed(int passIndex) {
        return averageByPass.getOrDefault(passIndex, -1L);
    }

    /**
     * Print timing summary to log.
     */
    public void printSummary() {
        // averageByPass persists across frames, so this summarizes smoothed values, not a single
        // frame.
        if (!supported || averageByPass.isEmpty()) {
            logger.info("Pass timing not available (debug mode disabled or no data)");
            return;
        }

        logger.info("=== Pass Timing Summary ===");

        // Sum of per-pass averages, used as the 100% base for the percentages.
        long totalTime = 0;
        // Create sorted list of passes
        List<PassTiming> entries = new ArrayList<>();
        for (Int2LongMap.Entry entry : averageByPass.int2LongEntrySet()) {
            int passIndex = entry.getIntKey();
            long timing = entry.getLongValue();
            String name = passNames.getOrDefault(passIndex, "Unknown");
            entries.add(new PassTiming(passIndex, name, timing));
            totalTime += timing;
        }

        // Sort by timing descending
        entries.sort(Comparator.comparingLong((PassTiming timingEntry) -> -timingEntry.timingNanos));

        for (PassTiming entry : entries) {
            double ms = entry.timingNanos / 1_000_000.0;
            // Guards against division by zero. Example: a 2 ms pass out of an 8 ms total is 25%.
            double percent = totalTime > 0 ? (entry.timingNanos * 100.0 / totalTime) : 0;
            logger.info(String.format("  [%3d] %-40s %8.3f ms (%5.1f%%)",
                entry.passIndex, entry.passName, ms, percent));
        }

        logger.info(String.format("Total GPU time: %.3f ms", totalTime / 1_000_000.0));
        logger.info("===========================");
    }

    /**
     * Get a list of timing entries for each pass.
     * @return list of PassTiming entries
     */
    public List<PassTiming> getEntries() {
        // Returns a new list, sorted largest average first.
        List<PassTiming> entries = new ArrayList<>();
        for (Int2LongMap.Entry entry : averageByPass.int2LongEntrySet()) {
            int passIndex = entry.getIntKey();
            long timing = entry.getLongValue();
            String name = passNames.getOrDefault(passIndex, "Unknown");
            entries.add(new PassTiming(passIndex, name, timing));
        }
        entries.sort(Comparator.comparingLong((PassTiming timingEntry) -> -timingEntry.timingNanos));
        return entries;
    }

    /**
     * Snapshot of one pass's smoothed GPU time, taken when getEntries or printSummary ran.
     */
    public static class PassTiming {
        public final int passIndex;
        public final String passName;
        public final long timingNanos;

        public PassTiming(int passIndex, String name, long timing) {
            this.passIndex = passIndex;
            this.passName = name;
            this.timingNanos = timing;
        }

        public double getMillis() {
            // Example: 1,500,000 ns gives 1.5 ms.
            return timingNanos / 1_000_000.0;
        }
    }

    /**
     * Check if timing is available.
     */
    public boolean isEnabled() {
        return supported && initialized;
    }

    /**
     * Clean up GPU resources.
     */
    public void cleanup() {
        if (initialized && supported) {
            GL15.glDeleteQueries(queryIds);
            // Counters reset so a later initialization starts with an empty ring. Clearing
            // initialized makes the next beginFrame run initialize again.
            writeCounter = 0;
            readCounter = 0;
            initialized = false;
            supported = false;
        }
    }
}
