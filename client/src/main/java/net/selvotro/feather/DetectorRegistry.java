/*
 * Holds at most one process-wide FrameTimeMonitor in a volatile static field. The getters read it
 * without null checks at the call site: with no monitor set, they give 0 spikes, a 0.0 ms average
 * and "not in a spike".
 */
package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

public final class DetectorRegistry {

    @Nullable
    private static volatile FrameTimeMonitor detector;

    private DetectorRegistry() {
    }

    public static void setDetector(@Nullable FrameTimeMonitor d) {
        detector = d;
    }

    public static boolean hasDetector() {
        return detector != null;
    }

    @Nullable
    public static FrameTimeMonitor getDetector() {
        return detector;
    }

    public static long getDetectorLong() {
        // The field is read once into a local, so a concurrent setDetector(null) can't clear it
        // between the null check and the call.
        FrameTimeMonitor d = detector;
        return d != null ? d.getSpikeCount() : 0L;
    }

    public static float getDetectorFloat() {
        FrameTimeMonitor d = detector;
        return d != null ? d.getAverageMs() : 0.0f;
    }

    public static boolean isDetectorActive() {
        FrameTimeMonitor d = detector;
        return d != null && d.isInSpike();
    }
}
