/*
 * Declares one event that delivers a collection of channel names to subscribers; its invoker loops
 * over the listeners in order and gives each the same collection.
 */
package net.selvotro.feather;

import java.util.Collection;

public final class ChannelRegisterEvents {
    /**
     * Private, so the class is never instantiated.
     */
    private ChannelRegisterEvents() {}

    /**
     * Passes the same collection to every listener in order.
     */
    public static final Subscribable<ChannelRegisterListener> CHANNEL_REGISTER_EVENT =
            EventFactory.create(ChannelRegisterListener.class, listeners -> channels -> {
                for (ChannelRegisterListener listener : listeners) {
                    listener.onChannelRegister(channels);
                }
            });

    @FunctionalInterface
    public interface ChannelRegisterListener {
        void onChannelRegister(Collection<String> channels);
    }
}
