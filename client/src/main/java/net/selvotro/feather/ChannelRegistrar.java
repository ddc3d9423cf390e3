/*
 * Listens for Fabric play-channel registration events and forwards each batch to
 * ChannelRegisterEvents. Channel identifiers are converted to strings and collected into a set, so
 * duplicates are dropped.
 */
package net.selvotro.feather;

import java.util.Collection;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.C2SPlayChannelEvents;
import net.minecraft.class_2960;

public class ChannelRegistrar implements Observer2 {
    @Override
    public void onChange(ProxyContext context) {
        C2SPlayChannelEvents.REGISTER.register((handler, sender, client, channels) -> notifyChannelsRegistered(channels));
    }

    public static void notifyChannelsRegistered(Collection<class_2960> channels) {
        ChannelRegisterEvents.CHANNEL_REGISTER_EVENT.invoker().onChannelRegister(channels.stream().map(class_2960::toString).collect(Collectors.toSet()));
    }
}
