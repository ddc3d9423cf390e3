/*
 * Counts consecutive clicks. A click raises the count only if it uses the same button, lies within
 * 2 units on each axis of the click that began the series, and comes at most 500 ms after the
 * previous click; otherwise the count restarts at 1.
 */
package net.selvotro.feather;

class ClickCounter {
    private static final long TIMEOUT_MILLIS = 500L; // 0.5 seconds
    private static final int MAX_DISTANCE = 2; // Control the allowed movement before resetting the click count

    private int lastX;
    private int lastY;
    private int count;
    private long lastTime;
    private int lastButton;

    private boolean isNewClick(int x, int y, long time) {
        return Math.abs(this.lastX - x) > MAX_DISTANCE || Math.abs(this.lastY - y) > MAX_DISTANCE || time - this.lastTime > TIMEOUT_MILLIS;
    }

    void registerClick(int x, int y, int button) {
        long now = DesktopHelper.getTimeMillis();
        boolean newClick = this.isNewClick(x, y, now) || button != this.lastButton;
        if (newClick) {
            this.count = 1;
            this.lastX = x;
            // The position is stored only when a series begins, so drift is measured from the
            // first click of the series, while the time is updated on every click.
            this.lastY = y;
        } else {
            this.count++;
        }
        this.lastTime = now;
        this.lastButton = button;
    }

    /**
     * Checks the current position and time against the stored click; once they no longer match,
     * sets the count back to 1 and zeroes the stored position and time.
     */
    void resetIfStale(int x, int y) {
        long now = DesktopHelper.getTimeMillis();
        if (this.isNewClick(x, y, now)) {
            this.count = 1;
            this.lastX = 0;
            this.lastY = 0;
            this.lastTime = 0L;
        }
    }

    int getCount() {
        return this.count;
    }
}
