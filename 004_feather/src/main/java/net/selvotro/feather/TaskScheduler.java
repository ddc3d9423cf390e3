/*
 * Runs work on a worker pool or through the game client, and drives delayed and repeating tasks
 * from the client tick. register hooks the start phase of each client tick, which advances a
 * shared tick counter and then counts down every scheduled task. A task whose delay runs out is
 * dispatched inline when sync, or to the pool when async. One-shot tasks are removed when they
 * fire, while repeating tasks are re-armed with their period until cancelled.
 */
package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@FeatureFlag
@Singleton
public class TaskScheduler {
    /**
     * Static, so the count is shared by every instance and readable without one.
     */
    private static AtomicLong ticks = new AtomicLong();

    private final net.minecraft.class_310 client;
    @NotNull
    private final MainThreadExecutor mainThreadExecutor;
    private final List<Task> scheduledTasks = new CopyOnWriteArrayList<>();
    /**
     * A ThreadPoolExecutor only adds threads beyond its core size when the queue refuses work. A
     * LinkedBlockingQueue without a capacity never refuses, so at most four threads run and
     * further work waits in the queue.
     */
    private final ExecutorService workerPool = new ThreadPoolExecutor(
            4, 16,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(),
            new ThreadFactoryBuilder().setNameFormat("acme-scheduler-%d").build()
    );

    @Inject
    TaskScheduler(net.minecraft.class_310 client) {
        this.client = client;
        this.mainThreadExecutor = new MainThreadExecutor(client);
    }

    public void register() {
        TickEvents.clientTicks.register((phase) -> {
            if (phase == TickEvents.TickPhase.START) {
                ticks.incrementAndGet();
                tickTasks();
            }
        });
    }

    public static long getTicks() {
        return ticks.get();
    }

    public static long getSeconds() {
        // Divides by 20, the client's tick rate, and truncates: 45 ticks gives 2.
        return ticks.get() / 20;
    }

    /**
     * The tick loop walks a snapshot, so a task cancelled while a tick is in progress may still
     * fire during that tick.
     */
    public void cancelTask(Task task) {
        scheduledTasks.remove(task);
    }

    public void execute(Runnable runnable) {
        this.workerPool.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        this.client.method_20493(runnable);
    }

    public void submitAsync(Runnable runnable) {
        this.workerPool.submit(runnable);
    }

    public <T> Future<T> submitSupplier(Supplier<T> supplier) {
        return this.workerPool.submit(supplier::get);
    }

    public <T> Future<T> supplyOnMainThread(Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        this.client.method_5385(() -> future.complete(supplier.get()));
        return future;
    }

    public RepeatingTask scheduleRepeatingSync(Runnable runnable, long delay, long period) {
        RepeatingTask repeatingTask = new RepeatingTask(runnable, true, delay, period);
        scheduledTasks.add(repeatingTask);
        return repeatingTask;
    }

    public RepeatingTask scheduleRepeatingAsync(Runnable runnable, long delay, long period) {
        RepeatingTask repeatingTask = new RepeatingTask(runnable, false, delay, period);
        scheduledTasks.add(repeatingTask);
        return repeatingTask;
    }

    public Task scheduleSync(Runnable runnable, long delay) {
        Task task = new Task(runnable, true, delay);
        scheduledTasks.add(task);
        return task;
    }

    /**
     * Returns no handle, so callers cannot pass this task to cancelTask.
     */
    public void scheduleAsync(Runnable runnable, long delay) {
        Task task = new Task(runnable, false, delay);
        scheduledTasks.add(task);
    }

    @MethodMarker
    private void tickTasks() {
        // The copy-on-write iterator walks a snapshot, so removing the current task does not
        // disturb the loop, and tasks added during a run wait for the next tick.
        for (Task task : this.scheduledTasks) {
            if (task.tick()) {
                if (task instanceof RepeatingTask) {
                    RepeatingTask repeatingTask = (RepeatingTask) task;
                    if (repeatingTask.isCancelled()) {
                        scheduledTasks.remove(task);
                        continue;
                    } else {
                        // The delay is re-armed before the run, so with period 20 the task fires
                        // every 20 ticks; a period of 0 or less fires on every tick.
                        repeatingTask.setDelay(repeatingTask.getPeriod());
                        dispatchTask(repeatingTask);
                    }
                } else {
                    // The task is removed before dispatch, so a sync runnable that throws has
                    // already left the list.
                    scheduledTasks.remove(task);
                    dispatchTask(task);
                }
            }
        }
    }

    private void dispatchTask(Task task) {
        // Sync runnables run directly on the thread calling tickTasks, which is the client tick,
        // so a long one delays that tick.
        if (task.isSync()) {
            task.getRunnable().run();
        } else {
            this.workerPool.execute(task.getRunnable());
        }
    }

    @NotNull
    public Executor getExecutor() {
        return mainThreadExecutor;
    }

    /**
     * Executor view of the client; each runnable is handed to the client's execute.
     */
    public static class MainThreadExecutor implements Executor {
        @NotNull
        private final net.minecraft.class_310 client;

        MainThreadExecutor(@NotNull net.minecraft.class_310 client) {
            this.client = client;
        }

        @Override
        public void execute(@NotNull Runnable runnable) {
            this.client.execute(runnable);
        }
    }
}
