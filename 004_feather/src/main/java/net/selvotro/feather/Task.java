/*
 * A runnable with a countdown in ticks and a flag that chooses between the tick thread and the
 * worker pool.
 */
package net.selvotro.feather;

public class Task {
    private final Runnable runnable;
    private final boolean runSync;
    private long delay;

    public Task(Runnable runnable, boolean runSync, long delay) {
        this.runnable = runnable;
        this.runSync = runSync;
        this.delay = delay;
    }

    /**
     * Decrements before comparing, so a delay of 3 fires on the third call and a delay of 0 or
     * below fires on the first.
     */
    public boolean tick() {
        this.delay -= 1L;

        return this.delay <= 0L;
    }

    public Runnable getRunnable() {
        return runnable;
    }

    public boolean isSync() {
        return runSync;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return delay;
    }
}
