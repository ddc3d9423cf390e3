/*
 * Immutable pair of callbacks, one for a success value of type S and one for a failure of type F.
 * Either one may be null, so callers must check it before invoking it.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ResultCallbacks<S, F> {
  @Nullable private final Consumer<S> successCallback;
  @Nullable private final Consumer<F> failureCallback;

  public ResultCallbacks(
      @Nullable Consumer<S> successCallback, @Nullable Consumer<F> failureCallback) {
    this.successCallback = successCallback;
    this.failureCallback = failureCallback;
  }

  @Nullable
  public Consumer<S> getSuccessCallback() {
    return successCallback;
  }

  @Nullable
  public Consumer<F> getFailureCallback() {
    return failureCallback;
  }
}
