/*
 * Samples frame times once per recordFrame call into a 100-slot ring buffer. After at least 20
 * samples it recomputes, on every tenth stored frame, the average frame time, FPS, 1% low FPS and
 * heap usage, and writes them to volatile fields. The getters read only these cached fields and
 * take no lock. Until the first recompute they return the defaults 60 FPS, 45 low, 16.6 ms and 0
 * MB.
 */
package wish.client.optimization;

import java.util.Arrays;

/**
 * Frame-time and performance monitor.
 * Caches values of FPS, 1% low FPS, and frame times so they are not recomputed on every read.
 */
public class WishPerformanceMonitor {
    private static final int SAMPLES_COUNT = 100;
    private static final long[] frameTimesNs = new long[SAMPLES_COUNT];
    private static final long[] sortBuffer = new long[SAMPLES_COUNT];
    private static int bufferIndex = 0;
    private static int sampleCount = 0;

    /**
     * Set when the class loads, so the first delta runs from class initialization to the first
     * recorded frame.
     */
    private static long lastFrameTimeNs = System.nanoTime();

    // Cached statistics
    private static volatile int currentFps = 60;
    private static volatile int onePercentLowFps = 45;
    private static volatile double avgFrameTimeMs = 16.6;
    private static volatile long usedMemoryMb = 0;
    private static volatile long maxMemoryMb = 0;

    public static synchronized void recordFrame() {
        long currentNs = System.nanoTime();
        long deltaNs = currentNs - lastFrameTimeNs;
        lastFrameTimeNs = currentNs;

        // A delta of zero or less, such as two calls within the same nanoTime tick, is dropped and
        // does not enter the buffer.
        if (deltaNs <= 0) return;

        frameTimesNs[bufferIndex] = deltaNs;
        // The index wraps after slot 99; sampleCount stops at 100, so the statistics only read
        // slots that have been filled.
        bufferIndex = (bufferIndex + 1) % SAMPLES_COUNT;
        if (sampleCount < SAMPLES_COUNT) {
            sampleCount++;
        }

        // Recalculate stats every 10 frames to minimize CPU load
        if (sampleCount >= 20 && bufferIndex % 10 == 0) {
            // The samples are sorted in a separate copy so the ring order in frameTimesNs stays
            // intact for the next writes.
            System.arraycopy(frameTimesNs, 0, sortBuffer, 0, sampleCount);
            Arrays.sort(sortBuffer, 0, sampleCount);

            // Calculate average
            long totalNs = 0;
            for (int i = 0; i < sampleCount; i++) {
                totalNs += sortBuffer[i];
            }
            long avgNs = totalNs / sampleCount;
            // Rounded to one decimal place: an average of 16_666_667 ns is 16.666667 ms, which
            // times 10 rounds to 167, giving 16.7.
            avgFrameTimeMs = Math.round((avgNs / 1_000_000.0) * 10.0) / 10.0;
            // 1e9 / 16_666_667 gives 59 by integer division; the result is capped at 1000 FPS.
            currentFps = avgNs > 0 ? (int) Math.min(1000, 1_000_000_000L / avgNs) : 60;

            // Calculate 1% low (99th percentile frame time)
            int index1Percent = (int) Math.floor(sampleCount * 0.99);
            long onePercentNs = sortBuffer[Math.min(index1Percent, sampleCount - 1)];
            onePercentLowFps = onePercentNs > 0 ? (int) Math.min(1000, 1_000_000_000L / onePercentNs) : 30;

            // Cache memory statistics
            Runtime rt = Runtime.getRuntime();
            // Used heap is allocated heap minus free heap, converted from bytes to whole MiB.
            usedMemoryMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
            maxMemoryMb = rt.maxMemory() / (1024 * 1024);
        }
    }

    public static int getCurrentFps() {
        return currentFps;
    }

    public static int getOnePercentLowFps() {
        return onePercentLowFps;
    }

    public static double getAvgFrameTimeMs() {
        return avgFrameTimeMs;
    }

    public static long getUsedMemoryMb() {
        return usedMemoryMb;
    }

    public static long getMaxMemoryMb() {
        return maxMemoryMb;
    }

    public static String getMemoryStatsFormatted() {
        return usedMemoryMb + " MB / " + maxMemoryMb + " MB";
    }

    public static String getPerformanceSummary() {
        return currentFps + " FPS (" + avgFrameTimeMs + " ms) | 1% Low: " + onePercentLowFps + " FPS";
    }
}
