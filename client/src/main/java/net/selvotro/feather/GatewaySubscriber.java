/*
 * Declares one callback and a shared event whose invoker calls onGatewaySubscribed on each
 * registered listener in order.
 */
package net.selvotro.feather;

public interface GatewaySubscriber {

    Subscribable<GatewaySubscriber> SUBSCRIBERS = EventFactory.create(GatewaySubscriber.class, listeners -> () -> {
        for (GatewaySubscriber listener : listeners) {
            listener.onGatewaySubscribed();
        }
    });

    void onGatewaySubscribed();

}
