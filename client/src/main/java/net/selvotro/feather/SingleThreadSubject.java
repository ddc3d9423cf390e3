/*
 * An RxJava subject that always holds a current value, replays it to each new observer, forwards
 * later onNext values, and ends observers with the stored error or with completion. The first
 * thread to use it becomes its owner; calls from any other thread are rejected unless they are a
 * handoff between the two threads registered with setThreads. Subscriptions sit in a slot array at
 * their SubjectSubscription.index; a removal nulls its slot, and compaction is put off while an
 * emission loop runs. Each subscription queues the values that arrive while its replay is still
 * running, so they arrive after the replayed value.
 */
package net.selvotro.feather;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

public final class SingleThreadSubject<T> extends Subject<T> {

    /**
     * Shared zero-length array, used at the start and after termination; addSubscriber grows it
     * with Arrays.copyOf and never writes into it.
     */
    private static final SubjectSubscription[] EMPTY_SUBSCRIBERS = {};

    @Nullable
    private volatile T value;

    @Nullable
    volatile Throwable error;

    private volatile boolean done;

    private SubjectSubscription<T>[] subscribers = EMPTY_SUBSCRIBERS;
    /**
     * subscriberCount counts used slots, including slots nulled by removal; activeCount counts
     * only live subscriptions; emitDepth counts onNext loops in progress, including reentrant
     * ones.
     */
    private int subscriberCount;
    private int activeCount;
    private int emitDepth;

    /**
     * Set by the first checkThread call and moved only by a permitted handoff.
     */
    @Nullable
    private volatile Thread ownerThread;

    /**
     * Shared by all subjects; until setThreads is called with a non-null first thread, no handoff
     * is permitted.
     */
    @Nullable
    private static volatile Thread threadA;

    @Nullable
    private static volatile Thread threadB;

    private SingleThreadSubject(T value) {
        this.value = value;
    }

    /**
     * The seed must be non-null because subscribeActual replays the current value through
     * requireNonNull.
     */
    public static <T> SingleThreadSubject<T> of(T value) {
        Objects.requireNonNull(value, "value is null");
        return new SingleThreadSubject<>(value);
    }

    public static void setThreads(Thread a, Thread b) {
        threadA = a;
        threadB = b;
    }

    private static boolean isAllowedHandoff(Thread from, Thread to) {
        Thread a = threadA;
        Thread b = threadB;
        return a != null && ((from == a && to == b) || (from == b && to == a));
    }

    @Nullable
    public T getValue() {
        // After completion or error this returns null, even though the last value is still stored.
        if (isTerminated()) {
            return null;
        }
        return value;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // An observer that subscribes from a foreign thread gets an already-disposed Disposable
        // and receives no values and no terminal event.
        if (!checkThread()) {
            observer.onSubscribe(Disposable.disposed());
            return;
        }

        SubjectSubscription<T> ms = new SubjectSubscription<>(observer, this);
        observer.onSubscribe(ms);
        // The observer may dispose inside onSubscribe; it is then never added.
        if (ms.disposed) {
            return;
        }

        Throwable exception;
        T h;
        // The error, done flag and value are read under one lock, so the observer is either
        // registered while the subject is live or gets the terminal event, never both. draining is
        // set before the lock is released, so values emitted during the replay are queued behind
        // the replayed value.
        synchronized (this) {
            exception = error;
            if (exception == null && !done) {
                addSubscriber(ms);
                ms.draining = true;
            }
            h = value;
        }

        if (exception != null) {
            observer.onError(exception);
            return;
        }
        if (!ms.draining) {
            observer.onComplete();
            return;
        }

        // The replay runs outside the lock; the snapshot is non-null because both of and onNext
        // reject null.
        ms.drain(Objects.requireNonNull(h));
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (isTerminated()) {
            d.dispose();
        }
    }

    @Override
    public void onNext(T t) {
        Objects.requireNonNull(t, "onNext called with a null value.");
        if (!checkThread()) {
            return;
        }

        if (!isTerminated()) {
            SubjectSubscription<T>[] subs;
            int count;
            // The array and count are snapshotted. A slot added during the loop lands past count
            // or in a new array, so the loop skips it, and emitDepth stops compaction from
            // shifting entries under the loop.
            synchronized (this) {
                if (isTerminated()) {
                    return;
                }
                value = t;
                subs = subscribers;
                count = subscriberCount;
                emitDepth++;
            }

            try {
                // The loop stops early if a downstream onNext terminates the subject.
                for (int i = 0; i < count && !isTerminated(); i++) {
                    SubjectSubscription<T> ms = subs[i];
                    if (ms != null) {
                        ms.emit(t);
                    }
                }
            } finally {
                synchronized (this) {
                    // Only the outermost emission compacts: a reentrant onNext inside a downstream
                    // call brings the depth back to 1 and leaves compaction to the outer loop.
                    if (--emitDepth == 0) {
                        compact();
                    }
                }
            }
        }
    }

    @Override
    public void onError(Throwable t) {
        Objects.requireNonNull(t, "onError called with a null Throwable.");
        if (!checkThread()) {
            return;
        }

        SubjectSubscription<T>[] subs;
        int count;
        synchronized (this) {
            // A second terminal signal is not delivered to observers; its error goes to RxJava's
            // global error handler instead.
            if (isTerminated()) {
                subs = null;
                count = 0;
            } else {
                error = t;
                // Subscribers are snapshotted and detached before they are notified, so a dispose
                // during termination finds index -1 and does nothing.
                subs = subscribers;
                count = subscriberCount;
                clearSubscribers();
            }
        }
        if (subs == null) {
            RxJavaPlugins.onError(t);
            return;
        }
        notifyTerminal(subs, count);
    }

    @Override
    public void onComplete() {
        if (!checkThread()) {
            return;
        }

        SubjectSubscription<T>[] subs;
        int count;
        synchronized (this) {
            // Unlike onError, a repeated onComplete is ignored without any report.
            if (isTerminated()) {
                return;
            }
            done = true;
            subs = subscribers;
            count = subscriberCount;
            clearSubscribers();
        }
        notifyTerminal(subs, count);
    }

    @Override
    public boolean hasObservers() {
        return activeCount > 0;
    }

    @Override
    public boolean hasThrowable() {
        return error != null;
    }

    @Override
    public boolean hasComplete() {
        return done;
    }

    @Nullable
    @Override
    public Throwable getThrowable() {
        return error;
    }

    private void addSubscriber(SubjectSubscription<T> ms) {
        // Called under the lock. When the array is full, compaction is tried first, but only
        // outside an emission; growth doubles with a floor of 4, for example 0 to 4 to 8.
        if (subscriberCount == subscribers.length && emitDepth == 0) {
            compact();
        }
        if (subscriberCount == subscribers.length) {
            subscribers = Arrays.copyOf(subscribers, Math.max(4, subscriberCount * 2));
        }
        ms.index = subscriberCount;
        subscribers[subscriberCount] = ms;
        subscriberCount++;
        activeCount++;
    }

    void removeSubscriber(SubjectSubscription<T> ms) {
        if (!checkThread()) {
            return;
        }
        synchronized (this) {
            int index = ms.index;
            // index is -1 for a subscription that was never added or was already detached by
            // clearSubscribers or an earlier removal, so a repeated removal does nothing.
            if (index < 0) {
                return;
            }
            ms.index = -1;
            subscribers[index] = null;
            activeCount--;
            if (emitDepth == 0) {
                compact();
            }
        }
    }

    private void compact() {
        // Compaction runs only when at most half the used slots are live: with 4 used slots it
        // runs for 2 live ones (4 > 4 is false) and is skipped for 3 (6 > 4).
        if (activeCount * 2 > subscriberCount) {
            return;
        }
        int n = 0;
        for (int i = 0; i < subscriberCount; i++) {
            SubjectSubscription<T> ms = subscribers[i];
            if (ms != null) {
                // The index is rewritten so that a later removal nulls the right slot.
                ms.index = n;
                subscribers[n] = ms;
                n++;
            }
        }
        // Clearing the tail drops the stale references to subscriptions that moved down.
        Arrays.fill(subscribers, n, subscriberCount, null);
        subscriberCount = n;
    }

    private void clearSubscribers() {
        // Setting index to -1 stops later removeSubscriber calls from writing into the replaced
        // array.
        for (int i = 0; i < subscriberCount; i++) {
            SubjectSubscription<T> s = subscribers[i];
            if (s != null) {
                s.index = -1;
            }
        }
        subscribers = EMPTY_SUBSCRIBERS;
        subscriberCount = 0;
        activeCount = 0;
    }

    /**
     * Runs outside the subject's lock, on the snapshot taken at termination.
     */
    private static <T> void notifyTerminal(SubjectSubscription<T>[] subs, int count) {
        for (int i = 0; i < count; i++) {
            SubjectSubscription<T> ms = subs[i];
            if (ms != null) {
                ms.terminate();
            }
        }
    }

    private boolean isTerminated() {
        return done || error != null;
    }

    private boolean checkThread() {
        // The first caller claims ownership; after that, ownership moves only through a registered
        // handoff. A rejected call is reported through Assertions.fail, and if that returns, false
        // is returned so the caller does nothing.
        Thread curr = Thread.currentThread();
        if (ownerThread == null) {
            ownerThread = curr;
            return true;
        }
        if (ownerThread == curr) {
            return true;
        }
        if (isAllowedHandoff(ownerThread, curr)) {
            ownerThread = curr;
            return true;
        }
        Assertions.fail(
            "Single-threaded subject owned by {} was used from {}",
            ownerThread.getName(),
            curr.getName()
        );
        return false;
    }

    /**
     * Links one observer to its subject: index is its slot in the parent's array or -1, draining
     * marks the initial replay, queue holds values emitted during it, and pendingTerminal records
     * a terminal signal that arrived during the replay.
     */
    static final class SubjectSubscription<T> implements Disposable {

        private final Observer<? super T> downstream;
        private final SingleThreadSubject<T> parent;

        int index = -1;

        volatile boolean disposed;

        private boolean completed;
        boolean draining;

        @Nullable
        private ArrayDeque<T> queue;

        private boolean pendingTerminal;

        SubjectSubscription(Observer<? super T> downstream, SingleThreadSubject<T> parent) {
            this.downstream = downstream;
            this.parent = parent;
        }

        void drain(T firstValue) {
            // Delivers the replayed value, then takes queued values one at a time under this
            // object's lock and calls downstream outside it, so a reentrant emit can append more.
            // When the queue is empty or the subscription is disposed, draining ends and any
            // deferred terminal is delivered last.
            boolean pendingCancel = false;

            boolean doneLocal = false;
            try {
                downstream.onNext(firstValue);
                for (;;) {
                    T value;
                    synchronized (this) {
                        ArrayDeque<T> queue = this.queue;
                        if (queue == null || disposed) {
                            value = null;
                        } else {
                            value = queue.poll();
                        }
                        if (value == null) {
                            draining = false;
                            this.queue = null;
                            pendingCancel = pendingTerminal;
                            doneLocal = true;
                            break;
                        }
                    }
                    downstream.onNext(value);
                }
            } finally {
                // If downstream throws, draining and the queue are still cleared here.
                if (!doneLocal) {
                    synchronized (this) {
                        draining = false;
                        queue = null;
                    }
                }
            }

            // terminate runs only after draining is false; called earlier, it would defer again.
            if (pendingCancel) {
                terminate();
            }
        }

        void emit(T value) {
            if (disposed) {
                return;
            }
            synchronized (this) {
                if (completed) {
                    return;
                }
                // During the replay, values are queued so they follow the replayed value instead
                // of overtaking it.
                if (draining) {
                    ArrayDeque<T> queue = this.queue;
                    if (queue == null) {
                        queue = new ArrayDeque<>();
                        this.queue = queue;
                    }
                    queue.add(value);
                    return;
                }
            }
            downstream.onNext(value);
        }

        void terminate() {
            if (disposed) {
                return;
            }
            synchronized (this) {
                if (completed) {
                    return;
                }
                // drain picks up this deferred terminal once the queue is empty.
                if (draining) {
                    pendingTerminal = true;
                    return;
                }
                completed = true;
            }
            // The error is read from the parent, so one method serves both onError and onComplete.
            Throwable error = parent.error;
            if (error != null) {
                downstream.onError(error);
            } else {
                downstream.onComplete();
            }
        }

        @Override
        public void dispose() {
            if (disposed) {
                return;
            }
            // disposed is set before removal, so emit and terminate stop even if the thread check
            // rejects the removal.
            disposed = true;
            parent.removeSubscriber(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
