package net.selvotro.feather;

import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.EnumMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;

/**
 * The schedulers of one {@link RenderScene}: work scheduled on them is queued and run by the scene
 * at fixed points of its frame. {@link SubmitTiming#POST_LAYOUT} work runs at
 * {@link #drainPostLayout()}, {@link SubmitTiming#BEFORE_SUBMIT} work at
 * {@link #drainBeforeSubmit()}, and {@link SubmitTiming#ASAP} work at whichever of the two comes
 * first. Work is never run on the scheduling thread.
 */
public final class SceneScheduler {
    private final RenderScene scene;
    private final Map<SubmitTiming, Queue<Task>> queues = new EnumMap<>(SubmitTiming.class);
    private final Map<ChangeKind, Map<SubmitTiming, Scheduler>> schedulers = new EnumMap<>(ChangeKind.class);

    public SceneScheduler(RenderScene scene) {
        this.scene = scene;
        for (SubmitTiming timing : SubmitTiming.values()) {
            this.queues.put(timing, new ConcurrentLinkedQueue<>());
        }
        for (ChangeKind kind : ChangeKind.values()) {
            Map<SubmitTiming, Scheduler> byTiming = new EnumMap<>(SubmitTiming.class);
            for (SubmitTiming timing : SubmitTiming.values()) {
                byTiming.put(timing, new QueueScheduler(this.queues.get(timing)));
            }
            this.schedulers.put(kind, byTiming);
        }
    }

    public RenderScene getScene() {
        return this.scene;
    }

    public Scheduler getScheduler(ChangeKind changeKind, SubmitTiming type) {
        return this.schedulers.get(changeKind).get(type);
    }

    /**
     * Runs the queued ASAP and post-layout work. Returns whether any work ran.
     */
    public boolean drainPostLayout() {
        boolean ran = drain(this.queues.get(SubmitTiming.ASAP));
        return drain(this.queues.get(SubmitTiming.POST_LAYOUT)) || ran;
    }

    /**
     * Runs the queued ASAP and before-submit work. Returns whether any work ran.
     */
    public boolean drainBeforeSubmit() {
        boolean ran = drain(this.queues.get(SubmitTiming.ASAP));
        return drain(this.queues.get(SubmitTiming.BEFORE_SUBMIT)) || ran;
    }

    /**
     * Runs only the tasks queued when the drain starts; work they schedule waits for the next
     * drain.
     */
    private static boolean drain(Queue<Task> queue) {
        boolean ran = false;
        for (int pending = queue.size(); pending > 0; pending--) {
            Task task = queue.poll();
            if (task == null) {
                break;
            }
            if (task.run()) {
                ran = true;
            }
        }
        return ran;
    }

    private static final class Task implements Disposable {
        private final Runnable action;
        private final CompositeDisposable owner;
        private final AtomicBoolean disposed = new AtomicBoolean();

        Task(Runnable action, CompositeDisposable owner) {
            this.action = action;
            this.owner = owner;
        }

        /** Returns false when the task was disposed before it ran. */
        boolean run() {
            if (!this.disposed.compareAndSet(false, true)) {
                return false;
            }
            // A task that ran no longer needs to be disposed with its worker.
            this.owner.delete(this);
            this.action.run();
            return true;
        }

        @Override
        public void dispose() {
            this.disposed.set(true);
        }

        @Override
        public boolean isDisposed() {
            return this.disposed.get();
        }
    }

    private static final class QueueScheduler extends Scheduler {
        private final Queue<Task> queue;

        QueueScheduler(Queue<Task> queue) {
            this.queue = queue;
        }

        @Override
        public @NotNull Worker createWorker() {
            return new QueueWorker(this.queue);
        }
    }

    private static final class QueueWorker extends Scheduler.Worker {
        private final Queue<Task> queue;
        private final CompositeDisposable tasks = new CompositeDisposable();

        QueueWorker(Queue<Task> queue) {
            this.queue = queue;
        }

        @Override
        public @NotNull Disposable schedule(@NotNull Runnable run, long delay, @NotNull TimeUnit unit) {
            if (this.tasks.isDisposed()) {
                return Disposable.disposed();
            }
            Task task = new Task(run, this.tasks);
            this.tasks.add(task);
            if (delay <= 0) {
                this.queue.add(task);
            } else {
                // Delayed work joins the queue once its delay has passed.
                this.tasks.add(Schedulers.computation().scheduleDirect(() -> this.queue.add(task), delay, unit));
            }
            return task;
        }

        @Override
        public void dispose() {
            this.tasks.dispose();
        }

        @Override
        public boolean isDisposed() {
            return this.tasks.isDisposed();
        }
    }
}
