/*
 * Runs tasks either inline or through the task scheduler and exposes each result as a
 * CompletableFuture, then turns finished futures into frontend success or failure callbacks.
 * submit runs the task at once when method_18854 returns true, and otherwise hands it to
 * scheduler.runOnMainThread. enqueue always goes through scheduler.execute. Every path ends in
 * completeFuture, so a thrown exception completes the future exceptionally instead of escaping to
 * the caller.
 */
package net.selvotro.feather;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;
import java.util.function.Function;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

import org.apache.logging.log4j.Logger;

@Singleton
public class FlowDataTasks {
    private static final Logger LOGGER = LoggerFactory2.createAllLevelLogger("FlowDataTasks");
    private final TaskScheduler scheduler;
    private final class_310 minecraft;

    @Inject
    FlowDataTasks(TaskScheduler scheduler, class_310 minecraft) {
        this.scheduler = scheduler;
        this.minecraft = minecraft;
    }

    /**
     * When the task runs inline, the returned future is already complete on return.
     */
    public <T> CompletableFuture<T> submit(Callable<T> task) {
        if (minecraft.method_18854()) {
            return runNow(task);
        }

        CompletableFuture<T> future = new CompletableFuture<>();
        scheduler.runOnMainThread(() -> completeFuture(future, task));
        return future;
    }

    /**
     * Adapter that lets void tasks throwing checked exceptions complete with null.
     */
    public CompletableFuture<Void> submit(ThrowingRunnable task) {
        return submit(() -> {
            task.run();
            return null;
        });
    }

    /**
     * Unlike submit, this never runs inline, even when method_18854 would return true.
     */
    public <T> CompletableFuture<T> enqueue(Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        scheduler.execute(() -> completeFuture(future, task));
        return future;
    }

    public CompletableFuture<Void> enqueue(ThrowingRunnable task) {
        return enqueue(() -> {
            task.run();
            return null;
        });
    }

    public static <T> CompletableFuture<T> runNow(Callable<T> task) {
        CompletableFuture<T> future = new CompletableFuture<>();
        completeFuture(future, task);
        return future;
    }

    /**
     * Catches Throwable, so errors as well as exceptions end up in the future.
     */
    private static <T> void completeFuture(CompletableFuture<T> future, Callable<T> task) {
        try {
            future.complete(task.call());
        } catch (Throwable throwable) {
            future.completeExceptionally(throwable);
        }
    }

    public static <T, S> void bindResult(
            CompletableFuture<T> future,
            Consumer<S> success,
            Function<T, S> onSuccess,
            Consumer<CallbackMessage> failure
    ) {
        // On success, the value passes through onSuccess and then to success. On failure, the
        // failure callback gets the exception message, or the exception class name when the
        // message is null.
        future.whenComplete((value, throwable) -> {
            if (throwable == null) {
                success.accept(onSuccess.apply(value));
                return;
            }

            // Unwraps CompletionException so the log and message describe the task's own
            // exception; a CompletionException with no cause is kept as it is.
            Throwable cause = throwable instanceof CompletionException && throwable.getCause() != null
                    ? throwable.getCause()
                    : throwable;
            LOGGER.error("Frontend action failed", cause);
            failure.accept(new CallbackMessage(cause.getMessage() == null ? cause.getClass().getName() : cause.getMessage()
            ));
        });
    }

    public static void bindVoidResult(
            CompletableFuture<?> future,
            Consumer<CallbackMessage2> success,
            Consumer<CallbackMessage> failure
    ) {
        // The value is ignored, and every success reports the fixed message "success".
        bindResult(future, success, ignored -> new CallbackMessage2("success"), failure);
    }

    @FunctionalInterface
    public interface ThrowingRunnable {
        void run() throws Exception;
    }
}
