/*
 * Tracks exponential retry delays starting at 30 seconds and doubling to a 10 minute cap until
 * reset clears them. A volatile generation counter rises on every reset and every successful
 * schedule.
 */
package net.selvotro.feather;

final class RetryBackoff {

    static final long INITIAL_DELAY_MS = 30_000L;
    static final long MAX_DELAY_MS = 10 * 60_000L;

    private long currentDelayMs;
    private boolean backingOff;
    private long nextAttemptMs;
    private volatile int generation;

    void reset() {
        this.currentDelayMs = 0L;
        this.backingOff = false;
        this.generation++;
    }

    /**
     * Returns -1 while a scheduled attempt is still pending; otherwise grows the delay and adds
     * jitter times a quarter of it, e.g. delay 60000 with jitter 0.5 gives 67500 ms.
     */
    long scheduleNext(long nowMs, double jitter) {
        if (this.backingOff && nowMs < this.nextAttemptMs) {
            // an attempt is already scheduled; leave the backoff unchanged
            return -1L;
        }
        this.currentDelayMs = this.currentDelayMs == 0L
                ? INITIAL_DELAY_MS
                : Math.min(this.currentDelayMs * 2L, MAX_DELAY_MS);
        long delayMs = this.currentDelayMs + (long) (jitter * this.currentDelayMs * 0.25D);
        this.backingOff = true;
        this.nextAttemptMs = nowMs + delayMs;
        this.generation++;
        return delayMs;
    }

    long getCurrentDelayMs() {
        return currentDelayMs;
    }

    boolean isBackingOff() {
        return backingOff;
    }

    int getGeneration() {
        return generation;
    }
}
