/*
 * Stateless helpers that turn nanosecond timestamps into progress values: a clamped linear
 * interpolation between two timed progress points, a count of ticks since a first simulation time,
 * and a smoothstep easing.
 */
package net.selvotro.feather;

public final class Interpolation {

    private Interpolation() {
    }

    /**
     * Linear in time between (startNanos, startProgress) and (endNanos, endProgress), clamped to
     * those two points; e.g. 0ns at 0.2 and 100ns at 0.6 give 0.3 at 25ns. Progress may exceed 1
     * but must be finite, non-negative and non-decreasing.
     */
    public static double interpolate(long startNanos, double startProgress, long endNanos, double endProgress, long nowNanos) {
        checkProgress(startProgress, "startProgress");
        checkProgress(endProgress, "endProgress");
        if (endProgress < startProgress) {
            throw new IllegalArgumentException("endProgress must not precede startProgress");
        }
        // A zero or negative time span jumps straight to the end and avoids a division by zero.
        if (endNanos <= startNanos) {
            return endProgress;
        }
        if (nowNanos <= startNanos) {
            return startProgress;
        }
        if (nowNanos >= endNanos) {
            return endProgress;
        }

        double fraction = (double) (nowNanos - startNanos) / (double) (endNanos - startNanos);
        return startProgress + (endProgress - startProgress) * fraction;
    }

    /**
     * Counts ticks from the first simulation: 0 before it, 1 at it, and e.g. 1.5 half a tick
     * later.
     */
    public static double getTickProgress(long firstSimulationNanos, long nowNanos, long tickNanos) {
        long validTickNanos = ClockSync.validateTickNanos(tickNanos);
        if (nowNanos < firstSimulationNanos) {
            return 0.0d;
        }
        return 1.0d + (double) (nowNanos - firstSimulationNanos) / (double) validTickNanos;
    }

    /**
     * Smoothstep easing of a progress clamped to [0, 1]: slow at both ends, 0.5 at 0.5, and 1 for
     * any progress past the end.
     */
    public static double easeProgress(double progress) {
        double t = Math.max(0.0d, Math.min(1.0d, progress));
        return t * t * (3.0d - 2.0d * t);
    }

    private static void checkProgress(double progress, String name) {
        if (!Double.isFinite(progress) || progress < 0.0d) {
            throw new IllegalArgumentException(name + " must be finite and non-negative");
        }
    }
}
