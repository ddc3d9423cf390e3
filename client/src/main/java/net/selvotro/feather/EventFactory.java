/*
 * Builds Subscribable events through Events.create. The overload that takes an empty invoker skips
 * the combining function when there are zero or one listeners.
 */
package net.selvotro.feather;

import java.util.function.Function;

public final class EventFactory {
  private EventFactory() {}

  public static <T extends Object> Subscribable<T> create(
      final Class<? super T> type, final Function<T[], T> invoker) {
    return Events.create(type, invoker);
  }

  public static <T> Subscribable<T> create(
      final Class<T> type,
      final T emptyInvoker,
      final Function<T[], T> invokerFactory) {
    return create(
        type,
        listeners -> {
          // With no listeners the fixed emptyInvoker is returned, and with exactly one the
          // listener itself is returned. invokerFactory runs only for two or more.
          if (listeners.length == 0) {
            return emptyInvoker;
          }
          if (listeners.length == 1) {
            return listeners[0];
          }
          return invokerFactory.apply(listeners);
        });
  }

  public static String describeHandler(final Object handler) {
    // Reports the handler's runtime class name. A null handler throws NullPointerException.
    return handler.getClass().getName();
  }
}
