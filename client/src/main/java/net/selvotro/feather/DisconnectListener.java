/*
 * Declares a no-argument disconnect callback; EVENT's invoker, built by EventFactory from the
 * registered listeners, calls disconnect on each of them in iteration order.
 */
package net.selvotro.feather;

public interface DisconnectListener {

  Subscribable<DisconnectListener> EVENT = EventFactory.create(
      DisconnectListener.class,
      listeners -> () -> {
        for (DisconnectListener listener : listeners) {
          listener.disconnect();
        }
      }
  );

  void disconnect();

}
