/*
 * Runs work in three places: a background thread pool, the injected class_310 instance, and a
 * tick-driven list of delayed and repeating tasks. registerTickListener must be called for
 * scheduled tasks to run at all: on each START phase it bumps a static counter and calls
 * runDueTasks. runDueTasks then runs each due task inline or hands it to the pool, depending on
 * the task's synchronous flag. The task list is copy-on-write, so tasks can be added or removed
 * while a tick walks it.
 */
package net.selvotro.feather;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import gg.telvavio.profiling.agent.api.profiling.ProfileMethod;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;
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

@Singleton
public class TaskScheduler implements TaskSchedulerService {
  /**
   * Static, so every TaskScheduler instance and its listeners share one tick counter.
   */
  private static AtomicLong tickCount = new AtomicLong();

  private final class_310 minecraft;
  private final @NotNull MainThreadExecutor mainThreadExecutor;
  private final Scheduler scheduler;

  private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
  /**
   * Four core threads on an unbounded queue; ThreadPoolExecutor adds threads beyond the core only
   * when the queue refuses a task, so this pool stays at four. The threads are daemons named from
   * the format, and each gets this class's loader as its context class loader.
   */
  private final ExecutorService backgroundExecutor = new ThreadPoolExecutor(
      4,
      16,
      60L,
      TimeUnit.SECONDS,
      new LinkedBlockingQueue<>(),
      new ThreadFactoryBuilder()
          .setNameFormat("wish-scheduler-%d")
          .setDaemon(true)
          .setThreadFactory(runnable -> {
            Thread thread = new Thread(runnable);
            thread.setContextClassLoader(TaskScheduler.class.getClassLoader());
            return thread;
          })
          .build()
  );

  @Inject
  TaskScheduler(class_310 minecraft) {
    this.minecraft = minecraft;
    this.mainThreadExecutor = new MainThreadExecutor(minecraft);
    this.scheduler = Schedulers.from(mainThreadExecutor);
  }

  public void registerTickListener() {
    TickEvents.TICK_LISTENERS.add((TickEvents.TickListener) phase -> {
      if (phase == TickEvents.Phase.START) {
        tickCount.incrementAndGet();
        runDueTasks();
      }
    });
  }

  public static long getTickCount() {
    return tickCount.get();
  }

  public static long getElapsedSeconds() {
    // Counts 20 ticks as one second with integer division, e.g. 130 ticks give 6.
    return tickCount.get() / 20L;
  }

  public void removeTask(ScheduledTask task) {
    this.tasks.remove(task);
  }

  public void execute(Runnable runnable) {
    backgroundExecutor.execute(runnable);
  }

  /**
   * Schedules a task to run on the Minecraft main thread.
   */
  public void runOnMainThread(Runnable task) {
    this.minecraft.method_20493(task);
  }

  /**
   * Submits a task to the background thread pool.
   */
  public void runInBackground(Runnable task) {
    this.backgroundExecutor.execute(task);
  }

  /**
   * Submit a background task and return a {@link Future}.
   */
  public <T> Future<T> submitBackground(Supplier<T> task) {
    // task::get adapts the Supplier into a Callable, so an exception it throws surfaces from
    // Future.get.
    return this.backgroundExecutor.submit(task::get);
  }

  public <T> Future<T> submitToMainThread(Supplier<T> task) {
    return minecraft.method_5385(() -> {
      try {
        // The profiling zone is named after the supplier's class, and the finally block ends it
        // even when get throws.
        DisableFlags.beginZone(task.getClass().getName(), 0x784F8A);
        return task.get();
      } finally {
        DisableFlags.endZone();
      }
    });
  }

  public RepeatingTask scheduleRepeatingInline(Runnable runnable, long delay, long period) {
    RepeatingTask task = new RepeatingTask(runnable, true, delay, period);
    this.tasks.add(task);
    return task;
  }

  public RepeatingTask scheduleRepeating(Runnable runnable, long delay, long period) {
    RepeatingTask task = new RepeatingTask(runnable, false, delay, period);
    this.tasks.add(task);
    return task;
  }

  public ScheduledTask scheduleInline(Runnable runnable, long delay) {
    ScheduledTask task = new ScheduledTask(runnable, true, delay);
    this.tasks.add(task);
    return task;
  }

  public void scheduleDelayed(Runnable runnable, long delay) {
    ScheduledTask task = new ScheduledTask(runnable, false, delay);
    this.tasks.add(task);
  }

  @ProfileMethod
  private void runDueTasks() {
    // The copy-on-write iterator walks a snapshot, so removals go through tasks.remove, and tasks
    // added during this pass are first seen on the next tick.
    for (Iterator<ScheduledTask> iterator = tasks.iterator(); iterator.hasNext(); ) {
      ScheduledTask task = iterator.next();
      if (!task.tick()) {
        // the task is not ready to be executed
        continue;
      }

      // Cancellation is checked only once a repeating task is due, so a cancelled task stays
      // listed until its next due tick.
      if (task instanceof RepeatingTask) {
        RepeatingTask repeatingTask = (RepeatingTask) task;
        if (repeatingTask.isCancelled()) {
          // task has been cancelled
          tasks.remove(task);
          continue;
        }
        // The countdown is reset to the interval before the body runs, so the next run is already
        // set up when the task executes.
        repeatingTask.setTtl(repeatingTask.getInterval());
        runTask(repeatingTask);
        continue;
      }

      // One-shot tasks leave the list before they run, so each runs at most once.
      tasks.remove(task);
      runTask(task);
    }
  }

  private void runTask(ScheduledTask task) {
    // Synchronous tasks run on the thread that fires the tick; the others are queued on the pool.
    if (task.isSynchronous()) {
      task.getTask().run();
    } else {
      backgroundExecutor.execute(task.getTask());
    }
  }

  public @NotNull Executor getExecutor() {
    return mainThreadExecutor;
  }

  /**
   * getScheduler and mainThread return the same RxJava scheduler, which posts its work through
   * mainThreadExecutor.
   */
  public Scheduler getScheduler() {
    return scheduler;
  }

  public Scheduler mainThread() {
    return scheduler;
  }

  public static class MainThreadExecutor implements Executor {
    private final @NotNull class_310 minecraft;

    MainThreadExecutor(@NotNull class_310 minecraft) {
      this.minecraft = minecraft;
    }

    @Override
    public void execute(@NotNull Runnable command) {
      // Each command is forwarded to the class_310 instance's execute.
      minecraft.execute(command);
    }
  }
}
