/*
 * Keeps the last windowSize durations in a ring buffer and reports their truncated integer average
 * in nanoseconds, microseconds or milliseconds.
 */
package net.selvotro.feather;

public class SlidingWindowCounter {
    private static final FeatherAssert logger = Assertions.forName("SlidingWindowCounter");

    private final long[] samples;
    private final int capacity;
    private int writeIndex = 0;
    private int sampleCount = 0;

    public SlidingWindowCounter(int windowSize) {
        if (windowSize <= 0) {
            logger.warn("windowSize must be positive, got: {}", windowSize);
        }
        this.capacity = windowSize;
        this.samples = new long[windowSize];
    }

    public void add(long nanos) {
        samples[writeIndex] = nanos;
        // When the buffer is full, the index wraps and overwrites the oldest sample while
        // sampleCount stays at capacity.
        writeIndex = (writeIndex + 1) % capacity;
        if (sampleCount < capacity) {
            sampleCount++;
        }
    }

    public long getAverageNanos() {
        if (sampleCount == 0) {
            return 0;
        }
        long avg = 0;
        long remainder = 0;
        // Each sample is divided before summing, which keeps the sum from overflowing a long, and
        // the remainders are divided once at the end. Samples 7 and 8 give 3 + 4 + (1 + 0) / 2,
        // which is 7.
        for (int i = 0; i < sampleCount; i++) {
            avg += samples[i] / sampleCount;
            remainder += samples[i] % sampleCount;
        }
        return avg + (remainder / sampleCount);
    }

    public double getAverageMicros() {
        return getAverageNanos() / 1_000.0;
    }

    public double getAverageMillis() {
        return getAverageNanos() / 1_000_000.0;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public boolean isFull() {
        return sampleCount >= capacity;
    }

    public void reset() {
        // Old values stay in the array, but averaging reads only the first sampleCount slots.
        writeIndex = 0;
        sampleCount = 0;
    }
}
