/*
 * Keeps a value that fades quadratically to zero over a duration since its last update, with
 * additions capped at a limit.
 */
package net.selvotro.feather;

final class DecayCounter {

    private float value;

    private long lastTime;

    void add(int addedLines, long now, int duration, int limit) {
        // Adds to the already-decayed value, not the stored one.
        this.value = Math.min(limit, this.getValue(now, duration) + addedLines);
        this.lastTime = now;
    }

    float getValue(long now, int duration) {
        // Elapsed time as a fraction in [0, 1]; Math.max(1, duration) avoids division by zero.
        float progress = Math.max(0, Math.min(1, (float) (now - this.lastTime) / Math.max(1, duration)));
        // Example: value 10, duration 1000, 500 elapsed gives progress 0.5 and 10 × 0.25 = 2.5.
        return this.value * (1 - progress) * (1 - progress);
    }

    void reset() {
        this.value = 0;
    }
}
