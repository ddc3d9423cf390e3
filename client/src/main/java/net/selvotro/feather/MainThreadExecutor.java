/*
 * Runs work on the render thread. Calls made on that thread run at once. Calls from other threads
 * are queued and drained at the start of each render tick. submitAsync gives the same behavior as
 * a CompletableFuture that completes once the work has run.
 */
package net.selvotro.feather;

import com.google.common.collect.Queues;

import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

class MainThreadExecutor implements Executor {

  private final Queue<Runnable> pendingTasks = Queues.newConcurrentLinkedQueue();

  MainThreadExecutor() {
    TickEvents.RENDER_TICK_LISTENERS.add((phase, partialTicks) -> {
      if (phase == TickEvents.Phase.START) {
        runPendingTasks();
      }
    });
  }

  private void runPendingTasks() {
    Runnable runnable;
    // Polls until the queue is empty, so a task queued by a running task in this pass also runs in
    // the same tick.
    while ((runnable = pendingTasks.poll()) != null) {
      try {
        runnable.run();
      } catch (Exception ignored) {

      }
    }
  }

  public CompletableFuture<Void> submitAsync(Runnable runnable) {
    if (isNotOnMainThread()) {
      return runAsync(runnable);
    } else {
      runnable.run();
      return CompletableFuture.completedFuture(null);
    }
  }

  private CompletableFuture<Void> runAsync(Runnable runnable) {
    // Passing this executor sends the work through execute; since the caller is off the render
    // thread, it is queued and the future completes during a later render tick.
    return CompletableFuture.supplyAsync(() -> {
      runnable.run();
      return null;
    }, this);
  }

  @Override
  public void execute(@NotNull Runnable command) {
    if (isNotOnMainThread()) {
      pendingTasks.add(command);
    } else {
      command.run();
    }
  }

  private boolean isNotOnMainThread() {
    return !RenderMatrices.isOnRenderThread();
  }

}
