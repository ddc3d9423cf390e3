/*
 * Tracks the lifecycle of one render with a lock-free state machine that moves from PENDING,
 * optionally through RENDERING, to exactly one of COMPLETED, CANCELLED or FAILED. Package-private
 * methods drive the transitions from the rendering side, while public methods let callers query
 * state, request cancellation and register callbacks. Each terminal transition is won by a single
 * compare-and-set, and only the winner runs the matching outcome callbacks, then the done
 * callbacks, then the one-shot finalizer. Callbacks registered after the outcome run immediately
 * on the registering thread.
 */
package net.selvotro.feather;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Handle for a scheduled render.
 * 
 * <p>Provides thread-safe state tracking and callbacks.
 */
public class ScheduledRenderHandle {
    private static final Logger logger = DevLog.getLogger("ScheduledRenderHandle");
    /**
     * Default timeout of 30 seconds, used by isExpired until setTimeoutMs replaces it.
     */
    private static final long DEFAULT_TIMEOUT_MS = 30000;
    
    public enum RenderState {
        PENDING, RENDERING, COMPLETED, CANCELLED, FAILED
    }
    
    private final AtomicReference<RenderState> state = new AtomicReference<>(RenderState.PENDING);
    /**
     * Set by cancel even when the state can no longer move to CANCELLED, so the rendering side can
     * poll it through isCancelRequested.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    /**
     * Holds at most one pending finalizer; every reader takes it with getAndSet(null), so it runs
     * at most once across runFinalizer and setFinalizer.
     */
    private final AtomicReference<Runnable> finalizer = new AtomicReference<>(null);
    private final AtomicBoolean detached = new AtomicBoolean(false);
    
    /**
     * Copy-on-write lists let a drain iterate a snapshot while other threads add or remove
     * callbacks.
     */
    private final CopyOnWriteArrayList<Runnable> completeCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Consumer<Throwable>> errorCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Runnable> cancelCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Runnable> doneCallbacks = new CopyOnWriteArrayList<>();
    
    private final AtomicReference<Object> result = new AtomicReference<>(null);
    /**
     * Expiry is measured from construction, not from when rendering starts.
     */
    private final long createdAt = System.currentTimeMillis();
    private volatile long timeoutMs = DEFAULT_TIMEOUT_MS;
    /**
     * Written before the state compare-and-set in failWith, so a thread that observes FAILED also
     * observes the throwable.
     */
    private volatile Throwable failure;
    
    ScheduledRenderHandle() {}
    
    public RenderState getState() {
        return state.get();
    }
    
    public boolean isFinished() {
        RenderState s = state.get();
        return s == RenderState.COMPLETED || s == RenderState.CANCELLED || s == RenderState.FAILED;
    }
    
    public boolean isCompleted() {
        return state.get() == RenderState.COMPLETED;
    }
    
    public boolean isCancelled() {
        return state.get() == RenderState.CANCELLED;
    }
    
    public boolean isFailed() {
        return state.get() == RenderState.FAILED;
    }
    
    public Throwable getFailure() {
        // Returns null unless the state is FAILED.
        return isFailed() ? failure : null;
    }
    
    public boolean isTimeoutFailure() {
        return isFailed() && failure instanceof RenderTimeoutException;
    }
    
    public void setTimeoutMs(long timeoutMs) {
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("timeoutMs must be positive, got " + timeoutMs);
        }
        this.timeoutMs = timeoutMs;
    }
    
    public long getTimeoutMs() {
        return timeoutMs;
    }
    
    public boolean isExpired() {
        if (isFinished()) {
            return false;
        }
        // Example: with the default 30000 and creation at time t, a call at t+30001 while still
        // RENDERING returns true; this class itself never changes state on expiry.
        return System.currentTimeMillis() - createdAt > timeoutMs;
    }
    
    public ScheduledRenderHandle onComplete(Runnable runnable) {
        if (runnable == null) {
            return this;
        }
        // Add-then-recheck: if completion lands between the first check and the add, the drain's
        // snapshot may miss this callback, so the second check claims it by removal; whichever
        // side removes it runs it, so it runs exactly once.
        if (isCompleted()) {
            runnable.run();
        } else {
            completeCallbacks.add(runnable);
            if (isCompleted() && completeCallbacks.remove(runnable)) {
                runnable.run();
            }
        }
        return this;
    }
    
    public ScheduledRenderHandle onError(Consumer<Throwable> consumer) {
        if (consumer == null) {
            return this;
        }
        // Same add-then-recheck pattern as onComplete, keyed on FAILED.
        if (isFailed()) {
            consumer.accept(failure);
        } else {
            errorCallbacks.add(consumer);
            if (isFailed() && errorCallbacks.remove(consumer)) {
                consumer.accept(failure);
            }
        }
        return this;
    }
    
    public ScheduledRenderHandle onCancel(Runnable runnable) {
        if (runnable == null) {
            return this;
        }
        // Same add-then-recheck pattern as onComplete, keyed on CANCELLED.
        if (isCancelled()) {
            runnable.run();
        } else {
            cancelCallbacks.add(runnable);
            if (isCancelled() && cancelCallbacks.remove(runnable)) {
                runnable.run();
            }
        }
        return this;
    }
    
    /**
     * Fires for any terminal state, using the same add-then-recheck pattern.
     */
    public ScheduledRenderHandle onDone(Runnable runnable) {
        if (runnable == null) {
            return this;
        }
        if (isFinished()) {
            runnable.run();
        } else {
            doneCallbacks.add(runnable);
            if (isFinished() && doneCallbacks.remove(runnable)) {
                runnable.run();
            }
        }
        return this;
    }
    
    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getResult() {
        // Unchecked cast; a mismatched T shows up as a ClassCastException where the caller uses
        // the value.
        return (T) result.get();
    }
    
    /**
     * 获取强类型结果。
     * 
     * @param type 结果类型
     * @param <T> 结果类型
     * @return 结果，类型不匹配返回 null
     */
    @Nullable
    public <T> T getResultAs(Class<T> type) {
        if (type == null) {
            return null;
        }
        Object value = result.get();
        // Example: with an Integer result, getResultAs(String.class) returns null instead of
        // throwing.
        if (value != null && type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }
    
    public boolean cancel() {
        if (isFinished()) {
            return false;
        }
        cancelRequested.set(true);
        // Only a PENDING handle moves straight to CANCELLED here.
        if (state.compareAndSet(RenderState.PENDING, RenderState.CANCELLED)) {
            runCancelCallbacks();
            runDoneCallbacks();
            runFinalizer();
            return true;
        }
        // While RENDERING the state stays put and only the request flag is recorded; returns true
        // if still unfinished, false if another thread finished it meanwhile.
        return !isFinished();
    }
    
    boolean isCancelRequested() {
        return cancelRequested.get();
    }
    
    /**
     * 将任务标记为与发起方解绑。
     */
    public void detach() {
        detached.set(true);
    }
    
    boolean isDetached() {
        return detached.get();
    }
    
    void markRendering() {
        // No-op unless PENDING, so a cancelled or failed handle cannot return to RENDERING.
        state.compareAndSet(RenderState.PENDING, RenderState.RENDERING);
    }
    
    void complete() {
        // Completion is accepted from RENDERING or directly from PENDING; a cancelled or failed
        // handle ignores it and runs no callbacks.
        if (state.compareAndSet(RenderState.RENDERING, RenderState.COMPLETED) ||
            state.compareAndSet(RenderState.PENDING, RenderState.COMPLETED)) {
            runCompleteCallbacks();
            runDoneCallbacks();
            runFinalizer();
        }
    }
    
    void completeWith(Object value) {
        // Stored before the state change so completion callbacks can read it.
        result.set(value);
        complete();
    }
    
    void abort() {
        RenderState current;
        // Retries if the state changes between read and compare-and-set; unlike cancel, this also
        // moves RENDERING to CANCELLED.
        do {
            current = state.get();
            if (current == RenderState.COMPLETED || current == RenderState.CANCELLED || 
                current == RenderState.FAILED) {
                return;
            }
        } while (!state.compareAndSet(current, RenderState.CANCELLED));
        
        runCancelCallbacks();
        runDoneCallbacks();
        runFinalizer();
    }
    
    void failWith(Throwable throwable) {
        RenderState current;
        do {
            current = state.get();
            if (current == RenderState.COMPLETED || current == RenderState.CANCELLED ||
                current == RenderState.FAILED) {
                return;
            }
            // Rewritten on each retry so it is in place before the winning compare-and-set
            // publishes FAILED.
            this.failure = throwable;
        } while (!state.compareAndSet(current, RenderState.FAILED));
        
        runErrorCallbacks();
        runDoneCallbacks();
        runFinalizer();
    }
    
    void setFinalizer(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // Replaces any finalizer that has not run yet.
        Runnable previous = finalizer.getAndSet(runnable);
        
        // If the handle finished before registration, the earlier runFinalizer found nothing;
        // claiming it with getAndSet(null) avoids a double run if a concurrent runFinalizer took
        // it first.
        if (isFinished()) {
            Runnable pending = finalizer.getAndSet(null);
            if (pending != null) {
                pending.run();
            }
        }
    }
    
    private void runFinalizer() {
        Runnable pending = finalizer.getAndSet(null);
        if (pending != null) {
            pending.run();
        }
    }
    
    private void runCompleteCallbacks() {
        for (Runnable r : completeCallbacks) {
            // Removing before running claims the callback, so a racing drain or registering thread
            // cannot run it a second time.
            if (!completeCallbacks.remove(r)) {
                continue;
            }
            try {
                r.run();
            } catch (Exception e) {
                // Swallowed after logging so later callbacks, done callbacks and the finalizer
                // still run.
                logger.debug("Completion callback failed", e);
            }
        }
    }
    
    private void runErrorCallbacks() {
        // Read once so every consumer receives the same throwable.
        Throwable t = this.failure;
        for (Consumer<Throwable> c : errorCallbacks) {
            if (!errorCallbacks.remove(c)) {
                continue;
            }
            try {
                c.accept(t);
            } catch (Exception e) {
                logger.debug("Error callback failed", e);
            }
        }
    }
    
    private void runCancelCallbacks() {
        for (Runnable r : cancelCallbacks) {
            if (!cancelCallbacks.remove(r)) {
                continue;
            }
            try {
                r.run();
            } catch (Exception e) {
                logger.debug("Cancel callback failed", e);
            }
        }
    }
    
    /**
     * Every terminal path calls this after its outcome-specific callbacks and before the
     * finalizer.
     */
    private void runDoneCallbacks() {
        for (Runnable r : doneCallbacks) {
            if (!doneCallbacks.remove(r)) {
                continue;
            }
            try {
                r.run();
            } catch (Exception e) {
                logger.debug("Done callback failed", e);
            }
        }
    }
}
