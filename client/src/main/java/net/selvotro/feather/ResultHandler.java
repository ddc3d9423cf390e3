/*
 * Pairs an optional success callback with an optional failure callback. Either one may be null, so
 * callers must check before invoking; this class only stores them.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class ResultHandler<S, F> {
  private final @Nullable Consumer<S> successHandler;
  private final @Nullable Consumer<F> failureHandler;

  public ResultHandler(
      final @Nullable Consumer<S> successHandler, final @Nullable Consumer<F> failureHandler) {
    this.successHandler = successHandler;
    this.failureHandler = failureHandler;
  }

  public @Nullable Consumer<S> getSuccessHandler() {
    return this.successHandler;
  }

  public @Nullable Consumer<F> getFailureHandler() {
    return this.failureHandler;
  }
}
