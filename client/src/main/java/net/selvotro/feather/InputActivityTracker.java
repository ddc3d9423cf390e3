/*
 * Decides whether the user is active from nanosecond timestamps and input samples that the caller
 * supplies. Each sampleActivity call compares the cursor position and yaw/pitch against stored
 * baselines, and refreshes the activity timestamp only while focused; idleNanos measures the time
 * since that timestamp. reset also clears the baselines so that the next sample reseeds them.
 */
package net.selvotro.feather;

final class InputActivityTracker {

    /**
     * A baseline moves only when a change exceeds this, so slow drift adds up: a cursor going
     * 10.0, 10.4, 10.8 stays baselined at 10.0 until 10.8 counts as moved.
     */
    private static final double MOVE_THRESHOLD = 0.5;

    private long lastActivityNanos = 0L;
    private double lastCursorX = Double.NaN;
    private double lastCursorY = Double.NaN;
    private double lastYaw = Double.NaN;
    private double lastPitch = Double.NaN;
    private boolean wasFocused = false;

    void reset(long nowNanos) {
        this.lastActivityNanos = nowNanos;
        this.lastCursorX = Double.NaN;
        this.lastCursorY = Double.NaN;
        this.lastYaw = Double.NaN;
        this.lastPitch = Double.NaN;
        this.wasFocused = false;
    }

    void markActive(long nowNanos) {
        this.lastActivityNanos = nowNanos;
    }

    boolean sampleActivity(long nowNanos, boolean focused, double cursorX, double cursorY,
            float yaw, float pitch, boolean scrolled, boolean inputHeld) {
        boolean cursorMoved = hasMoved(cursorX, this.lastCursorX, cursorY, this.lastCursorY);
        // With a NaN baseline hasMoved is false, because every comparison with NaN fails, so the
        // first sample after reset only seeds the values.
        if (cursorMoved || Double.isNaN(this.lastCursorX)) {
            this.lastCursorX = cursorX;
            this.lastCursorY = cursorY;
        }

        boolean rotated = hasMoved(yaw, this.lastYaw, pitch, this.lastPitch);
        if (rotated || Double.isNaN(this.lastYaw)) {
            this.lastYaw = yaw;
            this.lastPitch = pitch;
        }

        boolean moved = cursorMoved || rotated;
        if (focused && (moved || scrolled || inputHeld)) {
            this.lastActivityNanos = nowNanos;
        }

        // True only when this sample and the previous one were both focused, so the first focused
        // sample after reset or after regaining focus is not counted.
        boolean counts = focused && this.wasFocused;
        this.wasFocused = focused;
        return counts;
    }

    long idleNanos(long nowNanos) {
        return nowNanos - this.lastActivityNanos;
    }

    private static boolean hasMoved(double x, double lastX, double y, double lastY) {
        return Math.abs(x - lastX) > MOVE_THRESHOLD || Math.abs(y - lastY) > MOVE_THRESHOLD;
    }
}
