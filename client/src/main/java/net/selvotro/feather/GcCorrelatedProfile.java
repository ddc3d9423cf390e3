/*
 * A frame sample extended with the slowest render phase of that frame and the garbage-collection
 * count and time deltas the caller passes in. The constructor copies all six fields of an existing
 * FrameSample, so the result is a FrameSample in its own right that also carries the extra data.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public final class GcCorrelatedProfile extends FrameSample {

    @Nullable
    public final RenderPhase slowestPhase;
    public final long slowestPhaseNanos;
    public final boolean gcCorrelated;
    public final long gcDeltaCount;
    public final long gcDeltaTimeMs;

    public GcCorrelatedProfile(FrameSample base,
            @Nullable RenderPhase slowestPhase, long slowestPhaseNanos,
            boolean gcCorrelated, long gcDeltaCount, long gcDeltaTimeMs) {
        super(base.timestampNanos, base.frameTimeNanos, base.rollingAverageNanos,
                base.severityMultiplier, base.sequencePosition, base.severity);
        this.slowestPhase = slowestPhase;
        this.slowestPhaseNanos = slowestPhaseNanos;
        this.gcCorrelated = gcCorrelated;
        this.gcDeltaCount = gcDeltaCount;
        this.gcDeltaTimeMs = gcDeltaTimeMs;
    }
}
