/*
 * A Task that the scheduler re-arms with period after each run instead of removing it. cancel only
 * sets a flag, which the scheduler acts on the next time the delay runs out.
 */
package net.selvotro.feather;

public class RepeatingTask extends Task {
    private final long period;
    private boolean cancelled;

    public RepeatingTask(Runnable runnable, boolean runSync, long delay, long period) {
        super(runnable, runSync, delay);
        this.period = period;
    }

    public long getPeriod() {
        return period;
    }

    public void cancel() {
        this.cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
