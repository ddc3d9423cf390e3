package net.selvotro.feather;

/**
 * Fixed-capacity ring buffer for deferred tasks.
 *
 * <p>If the queue is full, {@link #offer} drops the task and returns {@code false}.</p>
 */
public final class DeferredTaskQueue {

    /**
     * Must stay a power of two so that MASK turns the counter into a slot, e.g. 4097 & 4095 = 1.
     */
    private static final int CAPACITY = 4096;
    private static final int MASK = CAPACITY - 1;

    private static final Runnable[] tasks = new Runnable[CAPACITY];

    private static volatile int tail = 0;
    private static volatile int head = 0;

    private DeferredTaskQueue() {
    }

    /**
     * Enqueues {@code callback}.
     *
     * @return {@code true} if the task was accepted, {@code false} if the queue is full.
     */
    public static boolean offer(Runnable callback) {
        int currentTail = tail;
        // Counters increase forever and only their difference matters. Full at 4096 pending tasks,
        // for example head 10 and tail 4106.
        if (currentTail - head >= CAPACITY) {
            return false;
        }

        // The slot is written before tail is published, so drain never reads a slot before its
        // task is stored.
        tasks[currentTail & MASK] = callback;
        tail = currentTail + 1;

        return true;
    }

    private static boolean draining = false;

    /**
     * Runs the pending cursor callbacks, then drains and executes all queued tasks.
     *
     * <p><b>Re-entrancy safe:</b> a nested call made while draining returns immediately.</p>
     */
    public static void drain() {
        if (draining) return;
        draining = true;
        try {
            CursorPosHook.invokePending();

            int index = head;
            // tail is read again on every pass, so tasks offered while draining run in the same
            // drain.
            while (index != tail) {
                Runnable task = tasks[index & MASK];
                // The slot is cleared and head advanced before the task runs, so the slot is free
                // again even if the task throws.
                tasks[index & MASK] = null;
                index++;
                head = index;

                if (task != null) {
                    task.run();
                }
            }
        } finally {
            draining = false;
        }
    }

    public static void clear() {
        // Only pending cursor callbacks are cleared; queued tasks stay.
        CursorPosHook.clearPending();
    }

}
