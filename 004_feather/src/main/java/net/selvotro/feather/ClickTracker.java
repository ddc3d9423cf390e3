/*
 * Counts consecutive clicks: record increments the count when a click uses the same button, lands
 * within 2 pixels of the sequence's first click on each axis, and comes at most 500 ms after the
 * previous click; otherwise it restarts at 1 with that click as the new anchor.
 */
package net.selvotro.feather;

class ClickTracker {
    private static final long MAX_TIME_GAP_MS = 500L;
    private static final int MAX_DISTANCE = 2;
    private int lastX;
    private int lastY;
    private int clickCount;
    private long lastTime;
    private int lastButton;

    private boolean isNewClick(int x, int y, long currentTime) {
        return Math.abs(this.lastX - x) > MAX_DISTANCE || Math.abs(this.lastY - y) > MAX_DISTANCE || currentTime - this.lastTime > 500L;
    }

    void record(int x, int y, int button) {
        long currentTime = Platform2.millis();
        // Example: (100,100) at 0 ms, then (101,102) at 300 ms gives 2; then (103,100) at 700 ms
        // is 3 px from the anchor, so the count drops to 1.
        if (this.isNewClick(x, y, currentTime) || button != this.lastButton) {
            this.clickCount = 1;
            this.lastX = x;
            this.lastY = y;
        } else {
            ++this.clickCount;
        }
        this.lastTime = currentTime;
        this.lastButton = button;
    }

    /**
     * Unlike record, this clears the anchor to (0,0) and the time to 0 instead of moving them to
     * the new point.
     */
    void resetIfMoved(int x, int y) {
        long currentTime = Platform2.millis();
        if (this.isNewClick(x, y, currentTime)) {
            this.clickCount = 1;
            this.lastX = 0;
            this.lastY = 0;
            this.lastTime = 0L;
        }
    }

    int getClickCount() {
        return this.clickCount;
    }
}
