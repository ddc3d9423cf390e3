/*
 * Holds a runnable, a flag for whether it runs on the main thread, and a tick countdown that
 * TaskScheduler decrements once per tick.
 */
package net.selvotro.feather;

public class ScheduledTask {

    private final Runnable task;
    private final boolean mainThread;
    private long delay;

    public ScheduledTask(Runnable task, boolean mainThread, long delay) {
        this.task = task;
        this.mainThread = mainThread;
        this.delay = delay;
    }

    /**
     * Decrements first, then tests: a delay of 3 is due on the third call, and a delay of 0, 1 or
     * less is due on the first.
     */
    public boolean countDown() {
        return --this.delay <= 0;
    }

    public Runnable getTask() {
        return this.task;
    }

    public boolean isMainThread() {
        return this.mainThread;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public long getDelay() {
        return this.delay;
    }
}
