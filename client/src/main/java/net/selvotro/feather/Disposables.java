package net.selvotro.feather;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.disposables.DisposableContainer;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers for RxJava's {@link Disposable} and {@link DisposableContainer}.
 */
public final class Disposables {
   private Disposables() {
   }

   /**
    * Adds {@code disposable} to {@code container} and returns it.
    */
   @NotNull
   public static <T extends Disposable> T track(
      @NotNull T disposable, @NotNull DisposableContainer container
   ) {
      // Returns the same typed instance, so a call can wrap a subscription inline, for example
      // field = track(subscription, container).
      container.add(disposable);
      return disposable;
   }
}
