/*
 * Keeps frame timing and moves each HUD element's render position toward its target.
 * computeDeltaSeconds turns successive nanosecond timestamps into a clamped frame delta, and step
 * advances an ElementState by that delta, snapping once both axes are within a quarter pixel.
 * reset clears the stored timestamp, so the next delta is the default 0.016.
 */
package wish.client.hud.smart;

public final class HudAnimationController {

    public static final double INTERP_SPEED = 18.0;

    public static final double SNAP_EPSILON_PX = 0.25;

    public static final double MIN_DT_SEC = 0.001;
    public static final double MAX_DT_SEC = 0.05;

    private long lastNanos = 0L;

    public void reset() {
        lastNanos = 0L;
    }

    /**
     * The first call, or a timestamp that did not increase, gives 0.016. Other gaps are clamped:
     * 100 ms becomes 0.05 and 0.5 ms becomes 0.001. The timestamp is stored in every case.
     */
    public double computeDeltaSeconds(long nowNanos) {
        double dt;
        if (lastNanos <= 0L || nowNanos <= lastNanos) {
            dt = 0.016;
        } else {
            dt = (nowNanos - lastNanos) / 1_000_000_000.0;
            if (dt < MIN_DT_SEC) dt = MIN_DT_SEC;
            if (dt > MAX_DT_SEC) dt = MAX_DT_SEC;
        }
        lastNanos = nowNanos;
        return dt;
    }

    /**
     * Exponential smoothing factor: for dt 0.016, 1 - exp(-0.288) ≈ 0.25.
     */
    public double computeSmoothingAlpha(double dt) {
        return 1.0 - Math.exp(-INTERP_SPEED * dt);
    }

    /**
     * Returns whether the render position changed. States that are uninitialized or not animating
     * are left untouched and give false.
     */
    public boolean step(HudPositionStateManager.ElementState state, double dt) {
        if (state == null || !state.initialized) {
            return false;
        }
        if (!state.animating) {
            return false;
        }
        double dx = state.targetX - state.renderX;
        double dy = state.targetY - state.renderY;
        // Once both axes are within 0.25 px, the position snaps to the target and animation stops.
        // It reports a change only if the position was not already exactly on target.
        if (Math.abs(dx) <= SNAP_EPSILON_PX && Math.abs(dy) <= SNAP_EPSILON_PX) {
            boolean changed = state.renderX != state.targetX || state.renderY != state.targetY;
            state.renderX = state.targetX;
            state.renderY = state.targetY;
            state.animating = false;
            return changed;
        }
        state.renderX += dx * dt;
        state.renderY += dy * dt;
        return true;
    }

}
