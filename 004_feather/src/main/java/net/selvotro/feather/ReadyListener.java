/*
 * Defines a ready event whose invoker calls ready on every listener it is given, in iteration
 * order.
 */
package net.selvotro.feather;

public interface ReadyListener {

  Subscribable<ReadyListener> readyEvent = EventFactory.create(ReadyListener.class, (listeners) -> () -> {
    for (ReadyListener listener : listeners) {
      listener.ready();
    }
  });

  void ready();
}
