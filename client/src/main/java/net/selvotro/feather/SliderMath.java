package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

/**
 * Stateless slider math: snapping onto a step grid and converting between
 * values and 0..1 track fractions.
 */
@ProfileClass
public final class SliderMath {
    private SliderMath() {}

    /**
     * Snaps {@code value} onto the grid {@code min + n * step}, clamped into range —
     * but never overshooting {@code max} when the span isn't a whole number of steps.
     */
    public static float snapToStep(float value, float min, float max, float step) {
        // An empty or inverted range collapses to min.
        if (max <= min) return min;

        float v = Math.max(min, Math.min(max, value));
        // Without a positive step the value is only clamped.
        if (step <= 0f) return v;

        // For example, min 0, max 10, step 4 and value 10 give round(2.5) = 3, so 12, which the
        // next check caps.
        float snapped = min + Math.round((v - min) / step) * step;
        // For step 3 and value 9.8, snapped is 9, but max 10 is nearer, so 10 is returned below.
        if (snapped > max) return max;

        // When max is nearer to the clamped value than the snapped grid point (the span
        // isn't divisible by `step`), prefer max so it stays reachable.
        if ((max - v) < Math.abs(v - snapped)) return max;

        return snapped;
    }

    /**
     * Maps {@code value} to a 0..1 track fraction, clamped into that range.
     */
    public static float toFraction(float value, float min, float max) {
        // A degenerate range maps to the start of the track.
        if (max <= min) return 0f;

        return Math.max(0f, Math.min(1f, (value - min) / (max - min)));
    }

    /** Maps a 0..1 track fraction back to a value, snapped onto the grid. */
    public static float fromFraction(float fraction, float min, float max, float step) {
        return snapToStep(min + fraction * (max - min), min, max, step);
    }

    /** The given step when positive, otherwise a hundredth of the range. */
    public static float defaultStep(float min, float max, float step) {
        // For example, range 0..50 with no step gives 0.5.
        return step > 0f ? step : (max - min) / 100f;
    }
}
