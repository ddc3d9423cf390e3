package net.selvotro.feather;

/**
 * Runnable paired with a tick countdown and a synchronous flag.
 */
public class ScheduledTask {
    /**
     * The task to be executed.
     */
    private final Runnable task;

    /**
     * Whether this task is synchronous.
     */
    private final boolean synchronous;

    /**
     * Remaining time to live, decremented by each {@link #tick()}.
     */
    private long ttl;

    /**
     * Primary constructor taking in all task fields.
     *
     * @param synchronous Whether this task is synched or not
     * @param ttl         The number of ticks this task will hang around for.
     */
    public ScheduledTask(final Runnable runnable, final boolean synchronous, final long ttl) {
        this.task = runnable;
        this.synchronous = synchronous;
        this.ttl = ttl;
    }

    /**
     * Decrements the remaining time and returns true once it has run out.
     */
    public boolean tick() {
        // Pre-decrement: a ttl of 1 finishes on the first tick, and 0 or below does too. Further
        // ticks keep counting below zero.
        return --this.ttl <= 0L;
    }

    public Runnable getTask() {
        return this.task;
    }

    public boolean isSynchronous() {
        return this.synchronous;
    }

    public void setTtl(final long ttl) {
        this.ttl = ttl;
    }

    public long getTtl() {
        return this.ttl;
    }
}
