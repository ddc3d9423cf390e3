package net.selvotro.feather;

import gg.telvavio.profiling.agent.api.profiling.ProfileClass;

/**
 * Tracks a smooth float animation toward a target with a Hermite ease-in-out curve. Interpolation is
 * restarted whenever the target changes.
 */
@ProfileClass
public final class FloatAnimator {

    private float from;
    private float to;
    private long startMs;
    private float durationMs;

    public FloatAnimator(float initial) {
        this.from = initial;
        this.to = initial;
    }

    /**
     * sets a new target; no-ops (keeps the in-flight curve) when unchanged
     *
     * @param target the destination value
     * @param durationMs length of the animation in milliseconds
     * @param nowMs current time in milliseconds
     */
    public void animateTo(float target, float durationMs, long nowMs) {
        // Floats are compared exactly, so repeated calls with the same target on each frame keep
        // the running curve instead of restarting it.
        if (target == this.to) return;
        // Starting from the current eased value lets a retarget mid-flight continue without a
        // jump.
        this.from = valueAt(nowMs);
        this.to = target;
        this.startMs = nowMs;
        this.durationMs = durationMs;
    }

    /**
     * snaps instantly to a value (no animation)
     *
     * @param target the destination
     */
    public void snapTo(float target) {
        this.from = target;
        this.to = target;
        this.durationMs = 0;
    }

    /**
     * Eased value at the given time
     *
     * @param nowMs current time in milliseconds
     * @return the animated value
     */
    public float valueAt(long nowMs) {
        // A zero or negative duration returns the target at once. This also holds before any
        // animateTo call, since the duration starts at 0.
        if (this.durationMs <= 0) return this.to;
        // Example: start 1000, now 1150 and duration 300 give t = 0.5.
        float t = (nowMs - this.startMs) / this.durationMs;
        if (t >= 1f) return this.to;
        // A time before the start gives a negative t and holds the start value.
        if (t <= 0f) return this.from;
        // Smoothstep 3t² − 2t³: t = 0.25 gives 0.15625 and t = 0.5 gives 0.5.
        float eased = t * t * (3f - 2f * t);
        return this.from + (this.to - this.from) * eased;
    }

    /**
     * Whether an animation is still running at the given time
     *
     * @param nowMs current time in milliseconds
     * @return true while the animation has not finished
     */
    public boolean isAnimating(long nowMs) {
        return this.durationMs > 0 && (nowMs - this.startMs) < this.durationMs;
    }

    /**
     * @return the current target value
     */
    public float getTarget() {
        return this.to;
    }

    /**
     * Interpolates between two same-space ARGB colours channel by channel.
     *
     * @param from start colour
     * @param to end colour
     * @param t blend factor in {@code [0, 1]} (values outside are clamped to the endpoints)
     * @return the blended ARGB value
     */
    public static int interpolateArgb(int from, int to, float t) {
        if (t <= 0f) return from;
        if (t >= 1f) return to;
        // The unsigned shift keeps alpha in 0–255; a signed shift would sign-extend when alpha is
        // 128 or more.
        int a = lerpChannel(from >>> 24, to >>> 24, t);
        int r = lerpChannel((from >> 16) & 0xFF, (to >> 16) & 0xFF, t);
        int g = lerpChannel((from >> 8) & 0xFF, (to >> 8) & 0xFF, t);
        int b = lerpChannel(from & 0xFF, to & 0xFF, t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lerpChannel(int from, int to, float t) {
        // Rounds to the nearest integer. Example: from 0 to 255 at t = 0.5 gives 127.5, which
        // rounds to 128.
        return Math.round(from + (to - from) * t);
    }
}
