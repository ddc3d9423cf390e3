/*
 * A scheduled task that also carries a repeat interval and a cancel flag.
 */
package net.selvotro.feather;

public class RepeatingTask extends ScheduledTask {
    private final long interval;
    private boolean cancelled;

    public RepeatingTask(Runnable runnable, boolean synchronous, long ttl, long interval) {
        super(runnable, synchronous, ttl);
        this.interval = interval;
    }

    public long getInterval() {
        return this.interval;
    }

    /**
     * Only sets the flag; whatever runs the task must check isCancelled.
     */
    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }
}
