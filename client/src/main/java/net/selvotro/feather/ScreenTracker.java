package net.selvotro.feather;

import org.jetbrains.annotations.Nullable;

/**
 * Detects a screen that keeps drawing its gui without being marked as rendered, for at least
 * {@link #FRAME_THRESHOLD} frames and {@link #MIN_DURATION_MILLIS} milliseconds.
 */
final class ScreenTracker {

    /** Frames the screen must go without being rendered before it is reported. */
    static final int FRAME_THRESHOLD = 120;

    /** Time the screen must be tracked before it is reported. */
    static final long MIN_DURATION_MILLIS = 3000L;

    /** The screen currently tracked, or null. */
    @Nullable
    private Object trackedScreen;
    /**
     * Set by claim or markRendered. While it is true, frames of the tracked screen are not
     * counted.
     */
    private boolean rendered;
    private int stableFrames;
    private long openedAtMillis;
    /** Whether a claim has already succeeded; reset does not clear it. */
    private boolean claimed;
    /** Whether the current screen has been reported; nothing more until reset. */
    private boolean fired;

    /** Marks the tracked screen as rendered; true only for the first successful claim. */
    boolean claim(Object compositor) {
        // A claim for any other compositor neither marks the screen nor succeeds.
        if (compositor != trackedScreen) {
            return false;
        }

        rendered = true;
        // Later claims still mark the screen rendered but return false. claimed survives reset, so
        // only the first successful claim ever returns true.
        if (claimed) {
            return false;
        }

        claimed = true;
        return true;
    }

    /** Whether the given compositor is the tracked screen. */
    boolean isTracked(Object compositor) {
        return compositor == trackedScreen;
    }

    /** Clears the tracked screen so the next one can be reported. */
    void reset() {
        fired = false;
        // openedAtMillis and claimed are left as they are. The next update starts tracking again
        // and restarts the timer.
        trackedScreen = null;
        rendered = false;
        stableFrames = 0;
    }

    /** Marks the tracked screen as rendered if it is the given compositor. */
    void markRendered(Object compositor) {
        if (compositor == trackedScreen) {
            rendered = true;
        }
    }

    /**
     * Advances the detector by one frame.
     *
     * @return true on the frame the current screen is reported; false otherwise
     */
    boolean update(@Nullable Object screen, long nowMillis, boolean guiDrawn) {
        // Once the screen is reported, nothing more happens until reset.
        if (fired) {
            return false;
        }

        // frames of the tracked screen where the gui was not drawn are not counted
        if (screen != null && screen == trackedScreen && !guiDrawn) {
            return false;
        }

        // Counting continues only while the same non-null screen stays unrendered.
        if (screen != null && screen == trackedScreen && !rendered) {
            stableFrames++;
            // Both limits must hold. At 60 fps, 120 frames take 2000 ms, so the report waits until
            // 3000 ms. At 30 fps it comes at 120 frames, after 4000 ms.
            if (stableFrames >= FRAME_THRESHOLD && nowMillis - openedAtMillis >= MIN_DURATION_MILLIS) {
                fired = true;
                return true;
            }

            return false;
        }

        // Any other case restarts tracking from now with zero frames: a new screen, null, or the
        // tracked screen after it was marked rendered.
        trackedScreen = screen;
        rendered = false;
        stableFrames = 0;
        openedAtMillis = nowMillis;
        return false;
    }

    int getStableFrames() {
        return stableFrames;
    }

    /** Milliseconds since tracking of the current screen started. */
    long elapsedSince(long nowMillis) {
        return nowMillis - openedAtMillis;
    }
}
