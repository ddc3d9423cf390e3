/*
 * Counts consecutive clicks: a click with the same button, within 500 ms and within 2 pixels per
 * axis of the sequence's first click, raises the count, and anything else restarts it at 1.
 */
package net.selvotro.feather;

class ClickTracker {
    private static final long MAX_INTERVAL_MS = 500;
    private static final int MAX_DRIFT = 2;

    private int lastX, lastY, clickCount;
    private long lastTime;
    private int lastButton;

    private boolean isNewClick(int mouseX, int mouseY, long currentTime) {
        return Math.abs(lastX - mouseX) > MAX_DRIFT
                || Math.abs(lastY - mouseY) > MAX_DRIFT
                || currentTime - lastTime > MAX_INTERVAL_MS;
    }

    void recordClick(int mouseX, int mouseY, int button) {
        long currentTime = Platform2.millis();

        // Drift is measured from the sequence's anchor, which is set only here: clicks at x=100,
        // 102, 103 give counts 1, 2, then 1.
        if (isNewClick(mouseX, mouseY, currentTime) || button != lastButton) {
            clickCount = 1;
            lastX = mouseX;
            lastY = mouseY;
        } else {
            clickCount++;
        }

        lastTime = currentTime;
        lastButton = button;
    }

    void resetIfStale(int mouseX, int mouseY) {
        long currentTime = Platform2.millis();
        if (isNewClick(mouseX, mouseY, currentTime)) {
            clickCount = 1;
            lastX = 0;
            lastY = 0;
            lastTime = 0;
        }
    }

    int getClickCount() {
        return clickCount;
    }
}
