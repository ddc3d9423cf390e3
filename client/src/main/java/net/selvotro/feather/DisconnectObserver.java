package net.selvotro.feather;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.class_746;

public class DisconnectObserver implements Observer2 {
    @Override
    public void onChange(ProxyContext context) {
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            // The player is read when the disconnect fires, so the scheduled task still gets it if
            // the client clears the field later.
            final class_746 player = client.field_1724;
            WishMod.getScheduler().execute(() -> PlayerHandlerListener.leaveEvent.getListener().on(player, handler));
        });
    }
}
