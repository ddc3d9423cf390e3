/*
 * Declares the client-stopping callback; EVENT's combined invoker calls onClientStopping on each
 * registered listener, in the order they are iterated.
 */
package net.selvotro.feather;

public interface ClientStoppingListener {
    public static final Subscribable<ClientStoppingListener> EVENT = EventFactory.create(ClientStoppingListener.class, listeners -> () -> {
        for (ClientStoppingListener listener : listeners) {
            listener.onClientStopping();
        }
    });
    
    public void onClientStopping();
}
