/*
 * Runs work on a shared thread pool or on the client's main thread, and runs delayed and repeating
 * tasks counted in client ticks. init hooks the tick event. At the start phase of each tick, the
 * static counter is incremented and tickTasks counts down every task in the list. A due one-shot
 * task is removed and run; a due RepeatingTask is removed if cancelled, otherwise re-armed with
 * its interval and run. runTask runs main-thread tasks inline in the tick callback and hands the
 * rest to the pool.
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
import net.minecraft.class_310;

import org.jetbrains.annotations.NotNull;

/**
 * A task scheduling service
 * This allows both scheduled concurrent tasks as well as tasks running on the mc thread.
 * Delays and intervals are counted in client ticks.
 */
@Singleton
public class TaskScheduler {

    /**
     * Static, so getTicks and getSeconds work without an instance; it advances only after init has
     * registered the tick listener.
     */
    private static AtomicLong tickCounter = new AtomicLong();

    private final class_310 client;
    
    /**
     * Copy-on-write so that tickTasks can remove entries while iterating: the loop walks a
     * snapshot, and tasks added during a tick are first counted on the next one.
     */
    private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService executor;
    private final @NotNull MainThreadExecutor mainExecutor;

    @Inject
    TaskScheduler(class_310 client) {
        this.client = client;
        
        // Threads are named feather-scheduler-0, -1 and so on. With an unbounded
        // LinkedBlockingQueue, a ThreadPoolExecutor starts no threads past the core size, so at
        // most four run and extra work waits in the queue.
        this.executor = new ThreadPoolExecutor(4, 16,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(),
                new ThreadFactoryBuilder().setNameFormat("feather-scheduler-%d").build());
        
        this.mainExecutor = new MainThreadExecutor(client);
    }

    public void init() {
        TickEvents.tickListeners.addListener(phase -> {
            if (phase == TickEvents.TickPhase.START) {
                tickCounter.incrementAndGet();
                tickTasks();
            }
        });
    }

    public static long getTicks() {
        return tickCounter.get();
    }

    /**
     * Integer division by 20, e.g. 59 ticks give 2.
     */
    public static long getSeconds() {
        final long ticks = tickCounter.get();
        return ticks / 20;
    }

    public void removeTask(ScheduledTask task) {
        this.tasks.remove(task);
    }

    public void execute(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public void runOnMainThread(Runnable runnable) {
        this.client.method_20493(runnable);
    }

    public void runAsync(Runnable runnable) {
        this.executor.execute(runnable);
    }

    public <T> Future<T> supplyAsync(Supplier<T> supplier) {
        // The supplier is wrapped as a Callable; an exception it throws surfaces as an
        // ExecutionException from Future.get.
        return this.executor.submit(supplier::get);
    }

    public <T> Future<T> supplyOnMainThread(Supplier<T> supplier) {
        // An error from the supplier completes the future exceptionally instead of propagating on
        // the main thread.
        CompletableFuture<T> future = new CompletableFuture<>();
        this.client.method_5385(() -> {
            try {
                future.complete(supplier.get());
            } catch (Throwable t) {
                future.completeExceptionally(t);
            }
        });
        return future;
    }

    public RepeatingTask scheduleRepeatingOnMainThread(Runnable runnable, long delay, long interval) {
        RepeatingTask repeatingTask = new RepeatingTask(runnable, true, delay, interval);
        this.tasks.add(repeatingTask);
        return repeatingTask;
    }

    public RepeatingTask scheduleRepeating(Runnable runnable, long delay, long interval) {
        RepeatingTask repeatingTask = new RepeatingTask(runnable, false, delay, interval);
        this.tasks.add(repeatingTask);
        return repeatingTask;
    }

    public ScheduledTask scheduleOnMainThread(Runnable runnable, long delay) {
        ScheduledTask scheduledTask = new ScheduledTask(runnable, true, delay);
        this.tasks.add(scheduledTask);
        return scheduledTask;
    }

    /**
     * Returns no handle, so a task scheduled here cannot be passed to removeTask.
     */
    public void schedule(Runnable runnable, long delay) {
        ScheduledTask scheduledTask = new ScheduledTask(runnable, false, delay);
        this.tasks.add(scheduledTask);
    }

    private void tickTasks() {
        for (ScheduledTask task : this.tasks) {
            // Every task is counted down on each tick; only those reaching zero go further.
            if (!task.countDown()) continue;
            if (task instanceof RepeatingTask) {
                RepeatingTask repeatingTask = (RepeatingTask) task;
                // Cancellation is checked only when the task is due, so a cancelled task is
                // dropped at that point without running.
                if (repeatingTask.isCancelled()) tasks.remove(task);
                else {
                    // Re-armed before running: with interval 20 the task runs again 20 ticks
                    // later, and with interval 0 or 1 it runs every tick.
                    repeatingTask.setDelay(repeatingTask.getInterval());
                    this.runTask(repeatingTask);
                }
            } else {
                // One-shot tasks are removed before running, so one that throws is still gone.
                this.tasks.remove(task);
                this.runTask(task);
            }
        }
    }

    private void runTask(ScheduledTask task) {
        // Main-thread tasks run directly inside the tick callback, on whatever thread fires it.
        if (task.isMainThread()) task.getTask().run();
        else this.executor.execute(task.getTask());
    }

    public @NotNull Executor getMainExecutor() {
        return mainExecutor;
    }
    
    public static class MainThreadExecutor implements Executor {

        private final @NotNull class_310 client;
        
        MainThreadExecutor(@NotNull class_310 client) {
            this.client = client;
        }

        /**
         * Hands the runnable to the client's own execute method; getMainExecutor exposes this for
         * APIs that take an Executor.
         */
        @Override
        public void execute(@NotNull Runnable runnable) {
            this.client.execute(runnable);
        }
    }
}
