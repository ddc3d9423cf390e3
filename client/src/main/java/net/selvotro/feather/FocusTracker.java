/*
 * Counts focused arm calls and treats the tracker as confirmed once three have been seen. Each arm
 * also sets a 30-second deadline, which isReady checks while the tracker is unconfirmed. disarm
 * marks the count for clearing, and consumeReset then clears it once.
 */
package net.selvotro.feather;

final class FocusTracker {
    static final int CONFIRM_COUNT = 3;
    static final long WINDOW_MILLIS = 30_000L;

    private volatile boolean armed;
    private boolean resetPending;
    private boolean confirmed;
    private int focusCount;
    private long deadlineMillis;

    boolean isArmed() {
        return armed;
    }

    boolean isConfirmed() {
        return confirmed;
    }

    int getFocusCount() {
        return focusCount;
    }

    /**
     * Example: three arms with the window focused make focusCount 3, so the third call returns
     * true. Because arm clears resetPending, re-arming before consumeReset keeps the old count.
     */
    boolean arm(long nowMillis, boolean windowFocused) {
        if (windowFocused) focusCount++;
        resetPending = false;
        armed = true;
        confirmed = focusCount >= CONFIRM_COUNT;
        deadlineMillis = nowMillis + WINDOW_MILLIS;
        return confirmed;
    }

    boolean isReady(long nowMillis, boolean windowFocused) {
        return armed && !confirmed && windowFocused && nowMillis >= deadlineMillis;
    }

    void disarm() {
        armed = false;
        resetPending = true;
    }

    /// Clears the focus count once after a disarm; returns whether a reset was pending.
    boolean consumeReset() {
        if (!resetPending) return false;
        resetPending = false;
        focusCount = 0;
        return true;
    }
}
