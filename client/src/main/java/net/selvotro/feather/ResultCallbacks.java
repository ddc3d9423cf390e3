package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

/**
 * Immutable pair of optional consumers, one for a success result and one for a failure; either may
 * be null, so callers must check before invoking.
 */
public class ResultCallbacks<S, F> {

    @Nullable
    private final Consumer<S> successCallback;
    @Nullable
    private final Consumer<F> failureCallback;

    public ResultCallbacks(@Nullable Consumer<S> success, @Nullable Consumer<F> failure) {
        this.successCallback = success;
        this.failureCallback = failure;
    }

    @Nullable
    public Consumer<S> getSuccessCallback() {
        return this.successCallback;
    }

    @Nullable
    public Consumer<F> getFailureCallback() {
        return this.failureCallback;
    }
}
