package net.selvotro.feather;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * Lifecycle handle for a pending render job, with control markers.
 * You can use this to interact with your scheduled render task and setup.
 *
 * <h3>Callbacks</h3>
 * Callbacks are queued and fire in registration order:
 * <ul>
 *   <li>{@link #whenCompleted} runs if the job finishes successfully</li>
 *   <li>{@link #whenFailed}   runs with the thrown {@link Throwable}.</li>
 *   <li>{@link #whenCancelled} runs if cancelled</li>
 *   <li>{@link #whenFinished}  runs whichever terminal state is reached</li>
 *   <li>{@link #setPendingCallback} holds a single callback run on any terminal state</li>
 * </ul>
 *
 * <h3>Cancellation & dismissal</h3>
 * <ul>
 *   <li>{@link #cancel} cancels a job that hasn't started rendering. A job that is already
 *       rendering is not stopped, but the cancel request is recorded.</li>
 *   <li>{@link #dismiss} marks the handle as no longer needed.</li>
 * </ul>
 */
public class ScheduledRenderHandle {

    private static final Logger logger = LoggerFactory2.createAllLevelLogger("ScheduledRenderHandle");

    public enum State { PENDING, RENDERING, COMPLETED, CANCELLED, FAILED }

    /**
     * Starts PENDING. Every transition uses compareAndSet or checks for a terminal state first, so
     * COMPLETED, CANCELLED and FAILED are never left.
     */
    private final AtomicReference<State> state = new AtomicReference<>(State.PENDING);
    /**
     * Set even when the job is already RENDERING and the state does not change; the renderer reads
     * it through isCancelRequested.
     */
    private final AtomicBoolean cancelRequested = new AtomicBoolean(false);
    private final AtomicReference<Runnable> pendingCallback = new AtomicReference<>(null);

    /**
     * Once flipped to {@code true} by {@link #dismiss()} the handle is treated as "no longer needed".
     */
    private final AtomicBoolean dismissed = new AtomicBoolean(false);

    private final CopyOnWriteArrayList<Runnable> completionCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Consumer<Throwable>> errorCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Runnable> cancelCallbacks = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Runnable> doneCallbacks = new CopyOnWriteArrayList<>();

    private final AtomicReference<Object> result = new AtomicReference<>(null);
    /**
     * The timeout counts from construction, not from markRendering.
     */
    private final long startTimeMs;
    private volatile long timeoutMs;
    private volatile Throwable failure;

    /** Default timeout: 30 seconds. Override via {@link #setTimeoutMs}. */
    private static final long defaultTimeoutMs = 30_000L;

    // constructor ----------------------------------------------------------------------------------------------

    ScheduledRenderHandle() {
        this.startTimeMs = System.currentTimeMillis();
        this.timeoutMs = defaultTimeoutMs;
    }

    // state ----------------------------------------------------------------------------------------------------

    /** Current lifecycle state. */
    public State getState() {
        return state.get();
    }

    /** {@code true} once the job has terminated in any way. */
    public boolean isFinished() {
        State s = state.get();
        return s == State.COMPLETED || s == State.CANCELLED || s == State.FAILED;
    }

    /** {@code true} once the job has completed successfully. */
    public boolean isCompleted() {
        return state.get() == State.COMPLETED;
    }

    /** {@code true} once the job has terminated, but in "aborted" way. */
    public boolean isCancelled() {
        return state.get() == State.CANCELLED;
    }

    /** {@code true} once the job has terminated, but in "failed" way. */
    public boolean isFailed() {
        return state.get() == State.FAILED;
    }

    /** The failure the job ended with, or {@code null}. */
    public Throwable getFailure() {
        return failure;
    }

    /** {@code true} only when the failure is an {@link OperationTimeoutException}. */
    public boolean isRenderFailure() {
        return failure instanceof OperationTimeoutException;
    }

    // timeout --------------------------------------------------------------------------------------------------

    /**
     * Override the timeout in milliseconds.
     *
     * <p>Requires
     * {@code timeoutMs > 0}
     *
     * @param timeoutMs wait time in ms.
     */
    public void setTimeoutMs(long timeoutMs) {
        if (timeoutMs <= 0) throw new IllegalArgumentException("timeoutMs must be positive, got " + timeoutMs);
        this.timeoutMs = timeoutMs;
    }

    /** The configured timeout in ms. */
    public long getTimeoutMs() {
        return timeoutMs;
    }

    /** {@code true} if the job has exceeded the timeout and is not yet terminal. */
    public boolean isTimedOut() {
        if (isFinished()) return false;
        // Uses a strict comparison. With the default 30000 ms, a handle created at t=0 is not
        // timed out at 30000 ms but is at 30001 ms, while not terminal.
        return System.currentTimeMillis() - startTimeMs > timeoutMs;
    }

    // callbacks ------------------------------------------------------------------------------------------------

    /**
     * Register a callback that fires when the job completes successfully.
     * If the job has already completed, {@code callback} is invoked immediately.
     *
     * @param callback callback to run on completion.
     * @return This handle for chaining.
     */
    public ScheduledRenderHandle whenCompleted(Runnable callback) {
        if (callback == null) return this;
        if (isCompleted()) {
            callback.run();
        } else {
            completionCallbacks.add(callback);
            // Re-checks after adding, so a completion that lands between the first check and the
            // add still reaches this callback.
            if (isCompleted() && completionCallbacks.remove(callback)) {
                callback.run();
            }
        }
        return this;
    }

    /**
     * Register a callback that fires when the job fails with an exception.
     * If the job has already failed, {@code callback} is invoked immediately.
     *
     * @param callback callback to run after exception, passing it the exception.
     * @return This handle for chaining.
     */
    public ScheduledRenderHandle whenFailed(Consumer<Throwable> callback) {
        if (callback == null) return this;
        if (isFailed()) {
            // fail writes the volatile failure before the state flips, so a caller that sees
            // FAILED also sees the failure.
            callback.accept(failure);
        } else {
            errorCallbacks.add(callback);
            if (isFailed() && errorCallbacks.remove(callback)) {
                callback.accept(failure);
            }
        }
        return this;
    }

    /**
     * Register a callback that fires if the job is cancelled before
     * completing. If the job has already been cancelled, {@code callback} is
     * invoked immediately.
     *
     * @param callback callback to run on cancellation
     * @return This handle for chaining.
     */
    public ScheduledRenderHandle whenCancelled(Runnable callback) {
        if (callback == null) return this;
        if (isCancelled()) {
            callback.run();
        } else {
            cancelCallbacks.add(callback);
            if (isCancelled() && cancelCallbacks.remove(callback)) {
                callback.run();
            }
        }
        return this;
    }

    /**
     * Register a callback that fires when the job reaches any terminal state.
     * If the job has already finished, {@code callback} is invoked immediately.
     *
     * @param callback callback to run on finishing.
     * @return This handle for chaining.
     */
    public ScheduledRenderHandle whenFinished(Runnable callback) {
        if (callback == null) return this;
        if (isFinished()) {
            callback.run();
        } else {
            doneCallbacks.add(callback);
            if (isFinished() && doneCallbacks.remove(callback)) {
                callback.run();
            }
        }
        return this;
    }

    // result ---------------------------------------------------------------------------------------------------

    /**
     * The result deposited by the job, or {@code null}, cast unchecked to the caller's type.
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getResult() {
        return (T) result.get();
    }

    /**
     * Typed convenience for {@link #getResult()}.
     *
     * @param expectedType result's type
     * @return Job result or null
     */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T getResultAs(Class<T> expectedType) {
        // A null type or a value of another type yields null here. getResult instead casts
        // unchecked, and a mismatch surfaces as ClassCastException at the caller's assignment.
        if (expectedType == null) return null;

        Object value = this.result.get();
        if (value != null && expectedType.isInstance(value)) {
            return expectedType.cast(value);
        }

        return null;
    }

    // cancellation ---------------------------------------------------------------------------------------------

    /**
     * Request cancellation. A pending job is cancelled right away; a job already rendering is
     * left to run, with the request recorded.
     *
     * @return {@code true} if the job was cancelled while pending or is still running,
     *         {@code false} if it had already finished
     */
    public boolean cancel() {
        if (isFinished()) return false;
        cancelRequested.set(true);
        // Only a PENDING job is cancelled here. A RENDERING job stays RENDERING until complete,
        // fail or markCancelled ends it.
        if (state.compareAndSet(State.PENDING, State.CANCELLED)) {
            runCancelCallbacks();
            runDoneCallbacks();
            runPendingCallback();
            return true;
        }
        // True means the job is still running despite the request; false means it finished in the
        // meantime.
        return !isFinished();
    }

    /**
     * Checks if {@link #cancel} was called while the job had not yet finished.
     *
     * @return {@code true} if cancellation was requested.
     */
    boolean isCancelRequested() {
        return cancelRequested.get();
    }

    /**
     * Mark this handle as no longer needed. Callers can check {@link #isDismissed}.
     */
    public void dismiss() {
        // Changes no state and runs no callbacks; it only sets a flag.
        dismissed.set(true);
    }

    /**
     * Checks if {@link #dismiss()} was explicitly called.
     */
    boolean isDismissed() {
        return dismissed.get();
    }

    // internal state transitions -------------------------------------------------------------------------------

    /** Transition PENDING → RENDERING. */
    void markRendering() {
        // No-op unless PENDING, for example after cancel has already moved it to CANCELLED.
        state.compareAndSet(State.PENDING, State.RENDERING);
    }

    /** Transition to COMPLETED. */
    void complete() {
        // Accepts PENDING directly as well as RENDERING. On an already terminal handle this does
        // nothing and no callbacks run.
        if (state.compareAndSet(State.RENDERING, State.COMPLETED)
                || state.compareAndSet(State.PENDING, State.COMPLETED)) {
            runCompletionCallbacks();
            runDoneCallbacks();
            runPendingCallback();
        }
    }

    /**
     * Deposit a result and complete.
     *
     * @param resultValue result.
     */
    void completeWith(Object resultValue) {
        // The result is stored even if complete then changes nothing, so a cancelled handle can
        // still return it from getResult.
        result.set(resultValue);
        complete();
    }

    /** Transition to CANCELLED unless already terminal. */
    void markCancelled() {
        State s;
        // Retries because the state can change between get and compareAndSet; a terminal state is
        // left as it is.
        do {
            s = state.get();
            if (s == State.COMPLETED || s == State.CANCELLED || s == State.FAILED) return;
        } while (!state.compareAndSet(s, State.CANCELLED));
        runCancelCallbacks();
        runDoneCallbacks();
        runPendingCallback();
    }

    /** Transition to FAILED. */
    void fail(Throwable error) {
        State s;
        do {
            s = state.get();
            if (s == State.COMPLETED || s == State.CANCELLED || s == State.FAILED) return;
            this.failure = error;
        } while (!state.compareAndSet(s, State.FAILED));
        // Order on every terminal transition: the state-specific callbacks, then the done
        // callbacks, then the pending callback.
        runErrorCallbacks();
        runDoneCallbacks();
        runPendingCallback();
    }

    // pending callback -----------------------------------------------------------------------------------------

    /** Store a callback that runs once the handle reaches a terminal state. */
    void setPendingCallback(Runnable callback) {
        if (callback == null) return;
        // A single slot. Setting a new callback replaces one that has not run yet.
        Runnable prior = pendingCallback.getAndSet(callback);

        if (isFinished()) {
            // getAndSet(null) means only one of this path and runPendingCallback gets the
            // callback, so it runs once.
            Runnable toInvoke = pendingCallback.getAndSet(null);
            if (toInvoke != null) toInvoke.run();
        }
    }

    /** Fire the pending callback. */
    private void runPendingCallback() {
        Runnable cb = pendingCallback.getAndSet(null);
        if (cb != null) cb.run();
    }

    // callback execution ---------------------------------------------------------------------------------------

    /**
     * Run all registered completion callbacks, removing each, capturing exceptions.
     */
    private void runCompletionCallbacks() {
        // Each callback's Exception is logged at debug and does not stop the rest; an Error is not
        // caught.
        for (Runnable cb : completionCallbacks) {
            if (!completionCallbacks.remove(cb)) continue;
            try {
                cb.run();
            } catch (Exception e) {
                logger.debug("Completion callback failed", e);
            }
        }
    }

    /**
     * Run all registered error callbacks, removing each, capturing exceptions.
     */
    private void runErrorCallbacks() {
        Throwable err = this.failure;
        for (Consumer<Throwable> cb : errorCallbacks) {
            if (!errorCallbacks.remove(cb)) continue;
            try {
                cb.accept(err);
            } catch (Exception e) {
                logger.debug("Error callback failed", e);
            }
        }
    }

    /**
     * Run all registered cancellation callbacks, removing each, capturing exceptions.
     */
    private void runCancelCallbacks() {
        for (Runnable cb : cancelCallbacks) {
            if (!cancelCallbacks.remove(cb)) continue;
            try {
                cb.run();
            } catch (Exception e) {
                logger.debug("Cancel callback failed", e);
            }
        }
    }

    /**
     * Run all registered done callbacks, removing each, capturing exceptions.
     */
    private void runDoneCallbacks() {
        for (Runnable cb : doneCallbacks) {
            if (!doneCallbacks.remove(cb)) continue;
            try {
                cb.run();
            } catch (Exception e) {
                logger.debug("Done callback failed", e);
            }
        }
    }
}
