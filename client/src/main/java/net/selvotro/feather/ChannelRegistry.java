/*
 * Holds one static event hook that fans a collection of channel names out to every registered
 * ChannelRegisterListener, in registration order.
 */
package net.selvotro.feather;

import java.util.Collection;

public final class ChannelRegistry {

    private ChannelRegistry() {
    }

    /**
     * The combined listener passes the same collection object to each listener in turn, so one
     * that changes it affects those after it.
     */
    public static final EventHook<ChannelRegisterListener> channelRegisterEvent =
        Providers.createProvider(ChannelRegisterListener.class,
            listeners -> channels -> {
                for (ChannelRegisterListener channelRegisterListener : listeners) {
                    channelRegisterListener.onChannelRegister(channels);
                }
            });

    @FunctionalInterface
    public interface ChannelRegisterListener {

        void onChannelRegister(Collection<String> channels);
    }
}
