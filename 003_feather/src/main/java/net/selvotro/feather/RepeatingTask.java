/*
 * A ScheduledTask that TaskScheduler re-arms with its interval after every run and drops once it
 * is cancelled and due.
 */
package net.selvotro.feather;

public class RepeatingTask extends ScheduledTask {

    private final long interval;
    private boolean cancelled;

    public RepeatingTask(Runnable task, boolean mainThread, long delay, long interval) {
        super(task, mainThread, delay);
        this.interval = interval;
    }

    public long getInterval() {
        return interval;
    }
    
    /**
     * Only sets a flag; the scheduler removes the task, without running it, the next time its
     * countdown reaches zero.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
