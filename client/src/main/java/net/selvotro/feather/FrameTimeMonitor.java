package net.selvotro.feather;

import java.util.Arrays;
import java.util.function.LongConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps a 300-frame ring of frame times, a median baseline and p99 refreshed every 30 frames,
 * spike counters, and a 64-entry ring of spike samplings. Not synchronized; only frameListener is
 * volatile.
 */
public final class FrameTimeMonitor {

    // History window over which the baseline/p99 are computed, and the ring size.
    private static final int HISTORY_SIZE = 300;
    private static final int    EVENT_CAPACITY             = 64;      // Most recent spike samplings retained
    private static final int    BASELINE_MIN_SAMPLES        = 30;      // Samples required before a baseline is computed
    private static final int    BASELINE_REFRESH_FRAMES     = 30;      // Recompute baseline/p99 every N frames (amortize sort cost)
    private static final float  RELATIVE_THRESHOLD_RATIO    = 3.5F;    // Minor spike: > N× baseline ...
    private static final float  MINOR_MARGIN_MS             = 12.0F;   // ... and > baseline + 12ms (guards against low-baseline false positives)
    private static final float  SEVERE_FLOOR_MS             = 100.0F;  // Absolute floor for SEVERE
    private static final float  SEVERE_BASELINE_FACTOR      = 2.0F;    // Severe => > N× baseline

    private final long[] recentFrameNanos = new long[HISTORY_SIZE];
    private int writeIndex = 0;
    private int sampleCount = 0;
    private long totalNanos = 0;
    private long lastTickNanos = 0;

    // Baseline/p99 cache, refreshed every BASELINE_REFRESH_FRAMES rather than per frame.
    private final long[] sortedScratch = new long[HISTORY_SIZE];
    private long baselineNanos = 0;
    private long p99Nanos = 0;
    private int framesSinceRefresh = 0;

    // Detection thresholds (see getters/setters below).
    private float relativeMultiplier = RELATIVE_THRESHOLD_RATIO;
    private long  minorMarginNanos   = (long)(MINOR_MARGIN_MS * 1_000_000f);
    private long  severeFloorNanos   = (long)(SEVERE_FLOOR_MS * 1_000_000f);

    private long spikeCount = 0;
    private long severeCount = 0;
    private boolean inSpike = false;
    private int spikeLength = 0;
    private boolean lastWasSpike = false;
    private Severity lastSeverity = null;

    // Most-recent spike samplings, newest at (eventWriteIndex - 1).
    private final FrameSample[] events = new FrameSample[EVENT_CAPACITY];
    private int eventWriteIndex = 0;
    private int eventCount = 0;

    public void tick() {
        long now = System.nanoTime();
        // Zero means no earlier tick, so the first tick only stores the reference time and records
        // no frame.
        if (lastTickNanos != 0) {
            recordFrame(now - lastTickNanos);
        }
        lastTickNanos = now;
    }

    // Process-wide hook: when set, every recordFrame() also reports its frame time here.
    @Nullable
    private static volatile LongConsumer frameListener;

    public static void setFrameListener(@Nullable LongConsumer listener) {
        frameListener = listener;
    }

    public void recordFrame(long frameTimeNanos) {
        // Read the volatile field once, so a concurrent setFrameListener(null) between the check
        // and the call cannot cause a null dereference.
        LongConsumer listener = frameListener;
        if (listener != null) listener.accept(frameTimeNanos);
        // Once the ring is full, subtract the value about to be overwritten, so totalNanos stays
        // the sum of exactly the window.
        if (sampleCount == HISTORY_SIZE) {
            totalNanos -= recentFrameNanos[writeIndex];
        }
        recentFrameNanos[writeIndex] = frameTimeNanos;
        totalNanos += frameTimeNanos;
        writeIndex = (writeIndex + 1) % HISTORY_SIZE;
        if (sampleCount < HISTORY_SIZE) sampleCount++;

        // Refresh runs before classification. When a refresh is due, the current frame is already
        // part of the median it is judged against.
        refreshBaseline();
        Severity severity = classifySeverity(frameTimeNanos);
        lastWasSpike = severity != null;
        lastSeverity = severity;

        if (severity != null) {
            spikeCount++;
            if (severity == Severity.SEVERE) severeCount++;
            if (inSpike) {
                spikeLength++;
            } else {
                inSpike = true;
                spikeLength = 1;
            }
            // Record a sampling for every spiking frame; the segment offset is its position
            // within the current run of spiking frames.
            float severityMultiplier = baselineNanos > 0 ? (float) frameTimeNanos / (float) baselineNanos : 1f;
            events[eventWriteIndex] = new FrameSample(
                    System.nanoTime(), frameTimeNanos, baselineNanos, severityMultiplier, spikeLength - 1, severity);
            eventWriteIndex = (eventWriteIndex + 1) % EVENT_CAPACITY;
            if (eventCount < EVENT_CAPACITY) eventCount++;
        } else if (inSpike) {
            inSpike = false;
            spikeLength = 0;
        }
    }

    // Classify one frame against the rolling baseline:
    //   SEVERE : above both the absolute severe floor and SEVERE_BASELINE_FACTOR × baseline.
    //   MINOR  : above both relativeMultiplier × baseline and baseline + the minor margin.
    // Returns null for a normal frame, and for every frame until a baseline exists.
    private Severity classifySeverity(long frameTimeNanos) {
        long baseline = baselineNanos;
        if (baseline <= 0) return null; // no baseline yet - a single frame can't be detected/classified
        // Example: a 16 ms baseline gives max(100, 32) = 100 ms; a 60 ms baseline gives max(100,
        // 120) = 120 ms.
        long severeFloor = Math.max(severeFloorNanos, (long)(baseline * SEVERE_BASELINE_FACTOR));
        if (frameTimeNanos > severeFloor) return Severity.SEVERE;
        // Example: a 16 ms baseline gives max(56, 28) = 56 ms; a 2 ms baseline gives max(7, 14) =
        // 14 ms. If this reaches the severe floor, MINOR cannot occur. At 40 ms it is 140 against
        // a 100 ms floor, so every spike is SEVERE.
        long relativeThreshold = Math.max((long)(baseline * relativeMultiplier), baseline + minorMarginNanos);
        if (frameTimeNanos > relativeThreshold) return Severity.MINOR;
        return null;
    }

    // Recompute the baseline (median) and p99 from the history window, once enough samples exist
    // and from then on every BASELINE_REFRESH_FRAMES frames.
    private void refreshBaseline() {
        // The counter runs even before 30 samples. The first refresh happens as soon as
        // sampleCount reaches 30, through the baselineNanos == 0 path.
        framesSinceRefresh++;
        if (sampleCount < BASELINE_MIN_SAMPLES) return;
        // Hold the baseline once established; only recompute every BASELINE_REFRESH_FRAMES.
        if (baselineNanos != 0 && framesSinceRefresh < BASELINE_REFRESH_FRAMES) return;
        framesSinceRefresh = 0;
        // Sort a scratch copy, because the ring's order is needed for newest and oldest lookups.
        // Before the ring is full, the filled slots are exactly 0..sampleCount-1, since writing
        // starts at 0.
        System.arraycopy(recentFrameNanos, 0, sortedScratch, 0, sampleCount);
        Arrays.sort(sortedScratch, 0, sampleCount);
        // Upper median: 300 samples use index 150 and p99 index min(299, 297) = 297; 30 samples
        // use index 15 and p99 index 29.
        baselineNanos = sortedScratch[sampleCount / 2];
        p99Nanos = sortedScratch[Math.min(sampleCount - 1, (int)(sampleCount * 0.99F))];
    }

    public boolean isSpiking() {
        return lastWasSpike;
    }

    public Severity getLastSeverity() {
        return lastSeverity;
    }

    public long getBaselineNanos() {
        return baselineNanos;
    }

    public float getBaselineMs() {
        return baselineNanos / 1_000_000f;
    }

    public long getP99Nanos() {
        return p99Nanos;
    }

    public float getP99Ms() {
        return p99Nanos / 1_000_000f;
    }

    public long getAverageNanos() {
        if (sampleCount == 0) return 0;
        return totalNanos / sampleCount;
    }

    public float getAverageMs() {
        return getAverageNanos() / 1_000_000f;
    }

    public long getLastFrameNanos() {
        if (sampleCount == 0) return 0;
        // Adding HISTORY_SIZE keeps the index non-negative when writeIndex has wrapped to 0.
        int idx = (writeIndex - 1 + HISTORY_SIZE) % HISTORY_SIZE;
        return recentFrameNanos[idx];
    }

    public float getLastFrameMs() {
        return getLastFrameNanos() / 1_000_000f;
    }

    public long getSpikeCount() {
        return spikeCount;
    }

    public long getSevereCount() {
        return severeCount;
    }

    public boolean isInSpike() {
        return inSpike;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getCapacity() {
        return HISTORY_SIZE;
    }

    // Copies recent frame times (in ms), oldest-first, into out. Returns how many were copied.
    public int copyFrameTimesMs(float[] out) {
        // When out is shorter than the history, only the newest out.length samples are copied.
        int count = Math.min(sampleCount, out.length);
        // The newest sample sits at (writeIndex - 1). Walk back `count` slots to the oldest present.
        for (int i = 0; i < count; i++) {
            // Example: writeIndex 5 and count 3 read slots 2, 3 and 4.
            int idx = (writeIndex - count + i + HISTORY_SIZE) % HISTORY_SIZE;
            out[i] = recentFrameNanos[idx] / 1_000_000f;
        }
        return count;
    }

    @NotNull
    public FrameSample[] getRecentEvents(int maxCount) {
        // The result is newest-first, unlike copyFrameTimesMs. A negative maxCount throws
        // NegativeArraySizeException.
        int count = Math.min(maxCount, eventCount);
        FrameSample[] result = new FrameSample[count];
        for (int i = 0; i < count; i++) {
            int idx = (eventWriteIndex - 1 - i + EVENT_CAPACITY) % EVENT_CAPACITY;
            result[i] = events[idx];
        }
        return result;
    }

    public int getEventCount() {
        return eventCount;
    }

    // Overwrite the newest sampled frame with a replacement; no-op while none was sampled.
    public void replaceLastEvent(@NotNull FrameSample replacement) {
        // Only the slot changes; eventCount and eventWriteIndex stay as they are.
        if (eventCount == 0) return;
        int lastIdx = (eventWriteIndex - 1 + EVENT_CAPACITY) % EVENT_CAPACITY;
        events[lastIdx] = replacement;
    }

    // Detection-tuning setters/getters.
    public void  setRelativeMultiplier(float multiplier) { this.relativeMultiplier = multiplier; }
    public float getRelativeMultiplier()                 { return relativeMultiplier; }
    public void  setMinorMarginMs(float ms)              { this.minorMarginNanos = (long)(ms * 1_000_000f); }
    public float getMinorMarginMs()                      { return minorMarginNanos / 1_000_000f; }
    public void  setSevereFloorMs(float ms)              { this.severeFloorNanos = (long)(ms * 1_000_000f); }
    public float getSevereFloorMs()                      { return severeFloorNanos / 1_000_000f; }
}
