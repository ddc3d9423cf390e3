/*
 * Runs tasks on the render thread. A call made on that thread runs the task at once, while calls
 * from other threads queue it until the next tick's START stage drains the queue. The constructor
 * registers that tick listener, so queued tasks run only on ticks after an instance exists.
 */
package net.selvotro.feather;

import com.google.common.collect.Queues;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class MainThreadExecutor implements Executor {

    /**
     * A concurrent queue, because any thread may add to it while the tick listener polls.
     */
    private final Queue<Runnable> queue = Queues.newConcurrentLinkedQueue();

    MainThreadExecutor() {
        Events.TICK.register((Events.TickListener) (stage, tickDelta) -> {
            if (stage == Events.LifecycleStage.START) {
                drainQueue();
            }
        });
    }

    private void drainQueue() {
        Runnable runnable;
        // Polls until the queue is empty, so tasks added during the drain can run in the same
        // pass. Exceptions are swallowed so that one failing task does not stop the rest.
        while ((runnable = queue.poll()) != null) {
            try {
                runnable.run();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * On the render thread the task runs synchronously, and an exception reaches the caller
     * instead of the returned future.
     */
    public CompletableFuture<Void> submit(Runnable runnable) {
        if (shouldQueue()) return submitAsync(runnable);
        runnable.run();
        return CompletableFuture.completedFuture(null);
    }

    private CompletableFuture<Void> submitAsync(Runnable runnable) {
        // supplyAsync captures an exception from the task and completes the future exceptionally,
        // so failures of queued tasks are visible only here.
        return CompletableFuture.supplyAsync(() -> {
            runnable.run();
            return null;
        }, this);
    }

    @Override
    public void execute(@NotNull Runnable runnable) {
        if (shouldQueue()) {
            queue.add(runnable);
        } else {
            runnable.run();
        }
    }

    private boolean shouldQueue() {
        return !RenderMatrices.isOnRenderThread();
    }

}
