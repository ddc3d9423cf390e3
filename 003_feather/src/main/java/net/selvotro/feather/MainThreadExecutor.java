/*
 * Runs tasks on the render thread. The constructor hooks into the START phase of each render tick.
 * Tasks called from the render thread run at once. Tasks from other threads are queued and drained
 * on the next START phase. submit wraps the same path in a CompletableFuture.
 */
package net.selvotro.feather;

import com.google.common.collect.Queues;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class MainThreadExecutor implements Executor {

    private final Queue<Runnable> queue = Queues.newConcurrentLinkedQueue();

    MainThreadExecutor() {
        TickEvents.renderTickListeners.register((phase, delta) -> {
            if (phase == TickEvents.TickPhase.START) {
                drainQueue();
            }
        });
    }

    private void drainQueue() {
        Runnable runnable;
        // The loop drains until poll returns null, so tasks added during the drain still run in
        // this tick. An exception from one task is swallowed so that later tasks still run.
        while ((runnable = queue.poll()) != null) {
            try {
                runnable.run();
            } catch (Exception ignored) {
            }
        }
    }

    public CompletableFuture<Void> submit(final Runnable runnable) {
        if (this.isNotOnMainThread()) {
            return this.submitAsync(runnable);
        }

        runnable.run();
        return CompletableFuture.completedFuture(null);
    }

    private CompletableFuture<Void> submitAsync(final Runnable runnable) {
        return CompletableFuture.supplyAsync(() -> {
            runnable.run();
            return null;
        }, this);
    }

    @Override
    public void execute(final @NotNull Runnable runnable) {
        if (this.isNotOnMainThread()) {
            queue.add(runnable);
        } else {
            runnable.run();
        }
    }

    private boolean isNotOnMainThread() {
        return !RenderMatrices.isOnRenderThread();
    }
}
