package net.selvotro.feather;

import java.util.Arrays;

import lombok.Data;

import org.jetbrains.annotations.NotNull;

/**
 * A rolling ring buffer over the most recent frames used to compute percentile breakdowns and average
 * frame times.
 */
public final class FrameTimeSampler2 {
    /**
     * Holds 600 samples; once full, each new frame overwrites the oldest.
     */
    private static final int MAX_SAMPLES = 600;

    private final long[] frameTimes = new long[MAX_SAMPLES];
    /**
     * A separate scratch array, so sorting never reorders the ring. It is reused to avoid
     * allocating on every call.
     */
    private final long[] sortBuffer = new long[MAX_SAMPLES];

    private int writeIndex = 0;
    private int sampleCount = 0;

    private long lastNanos = 0L;
    private long lastFrameTime = 0L;

    private int frameCounter = 0;
    private int framesLastTick = 0;

    public FrameTimeSampler2(HandleGroup container) {
        // Counts entity render callbacks between two frames.
        container.addHandle(EntityRenderListener.renderEvent.register((EntityRenderListener) (entity, x, y, z, poseStack) -> {
            frameCounter++;
        }));
    }

    /**
     * Called each frame with the current monotonic timestamp (e.g. {@code System.nanoTime()}).
     * <p>
     * Adds a new sample to the rolling window when at least one prior timestamp is established.
     *
     * @param nowNanos The current frame's time in nanoseconds
     */
    public void endFrame(long nowNanos) {
        // The entity render count since the previous call is published before the counter
        // restarts.
        this.framesLastTick = frameCounter;
        this.frameCounter = 0;

        // The first call only records the timestamp. A timestamp of exactly 0 counts as no
        // previous frame.
        if (this.lastNanos != 0L) {
            long frameTime = nowNanos - this.lastNanos;

            this.lastFrameTime = frameTime;
            this.frameTimes[this.writeIndex] = frameTime;
            this.writeIndex = (this.writeIndex + 1) % MAX_SAMPLES;

            if (this.sampleCount < MAX_SAMPLES) {
                this.sampleCount++;
            }
        }

        this.lastNanos = nowNanos;
    }

    public long getLastFrameTime() {
        return this.lastFrameTime;
    }

    public int getFramesLastTick() {
        return this.framesLastTick;
    }

    /**
     * Computes statistics for the current rolling window.
     *
     * @return A new {@link Stats} instance containing average and percentile times in milliseconds, if there are no
     * samples yet then it will contain zeroes in all values.
     */
    public @NotNull Stats computeStats() {
        int count = this.sampleCount;

        if (count == 0) {
            return new Stats(0f, 0f, 0f, 0f);
        }

        // Until the ring is full, writes started at index 0, so the first count entries are the
        // valid ones. Once full, all 600 are copied.
        System.arraycopy(this.frameTimes, 0, this.sortBuffer, 0, count);
        Arrays.sort(this.sortBuffer, 0, count);

        long sum = 0L;

        for (int i = 0; i < count; i++) {
            sum += this.sortBuffer[i];
        }

        // With 600 samples the indices are 300 for p50, 570 for p95 and 594 for p99. Math.min
        // keeps each index in range for small counts.
        long p50 = this.sortBuffer[count / 2];
        long p95 = this.sortBuffer[Math.min(count - 1, (int) (count * 0.95f))];
        long p99 = this.sortBuffer[Math.min(count - 1, (int) (count * 0.99f))];

        // Nanoseconds become milliseconds: 16,666,667 ns is about 16.67 ms.
        return new Stats((float) sum / count / 1_000_000f, p50 / 1_000_000f, p95 / 1_000_000f, p99 / 1_000_000f);
    }

    /**
     * Aggregated timing statistics for a single {@link FrameTimeSampler2} instance.
     * <p>
     * All values are expressed in <b>milliseconds</b>.
     */
    @Data
    public static final class Stats {
        /**
         * Average frame time in milliseconds across all samples.
         */
        private final float avgMs;
        /**
         * Median (50th percentile) frame time in milliseconds.
         */
        private final float p50Ms;
        /**
         * 95th percentile frame time in milliseconds (approximate worst-case short of outliers).
         */
        private final float p95Ms;
        /**
         * 99th percentile frame time in milliseconds (worst-case including more outliers).
         */
        private final float p99Ms;

        /**
         * Constructs a new {@code Stats} instance with the provided statistics.
         *
         * @param avgMs Average frame time in milliseconds
         * @param p50Ms Median frame time in milliseconds
         * @param p95Ms 95th percentile frame time in milliseconds
         * @param p99Ms 99th percentile frame time in milliseconds
         */
        public Stats(float avgMs, float p50Ms, float p95Ms, float p99Ms) {
            this.avgMs = avgMs;
            this.p50Ms = p50Ms;
            this.p95Ms = p95Ms;
            this.p99Ms = p99Ms;
        }

        @Override
        public String toString() {
            return "AutoProfilerFrameSampler.ContextStats(avgMs=" + getAvgMs() + ", p50Ms=" + getP50Ms() + ", p95Ms="
                    + getP95Ms() + ", p99Ms=" + getP99Ms() + ")";
        }
    }
}
