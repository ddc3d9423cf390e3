/*
 * Holds one frame's timing as plain values, with two getters that convert the nanosecond durations
 * to milliseconds.
 */
package net.selvotro.feather;

/**
 * Immutable record of one frame's timing; every field is public and final.
 */
public class FrameSample {
    public final long timestampNanos;
    public final long frameTimeNanos;
    public final long rollingAverageNanos;
    public final float severityMultiplier;
    public final int sequencePosition;
    public final Severity severity;

    /**
     * Stores each argument unchanged and does no range or null checks, so a null severity or
     * negative time is kept as given.
     */
    public FrameSample(long timestampNanos, long frameTimeNanos, long rollingAverageNanos, float severityMultiplier, int sequencePosition, Severity severity) {
        this.timestampNanos = timestampNanos;
        this.frameTimeNanos = frameTimeNanos;
        this.rollingAverageNanos = rollingAverageNanos;
        this.severityMultiplier = severityMultiplier;
        this.sequencePosition = sequencePosition;
        this.severity = severity;
    }

    /**
     * Nanoseconds to milliseconds: 16,666,667 ns gives 16.666667 ms.
     */
    public double getFrameTimeMs() {
        return this.frameTimeNanos / 1e6;
    }

    public double getRollingAverageMs() {
        // Uses the same division as getFrameTimeMs: 20,000,000 ns gives 20.0 ms.
        return this.rollingAverageNanos / 1e6;
    }
}
