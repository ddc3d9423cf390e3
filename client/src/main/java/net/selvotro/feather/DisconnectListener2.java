/*
 * refresh registers a disconnect handler that, through WishMod's scheduler, passes
 * client.field_1724 and the handler to PlayerJoinListener.SECOND_HOOK's listener.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;

public class DisconnectListener2 implements Refreshable {

    @Override
    public void refresh() {
        // Each refresh call adds another registration, so calling it twice runs the callback twice
        // per disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((h, client) -> {
            WishMod.getScheduler().execute(() -> PlayerJoinListener.SECOND_HOOK.getListener().onPlayerJoin(client.field_1724, h));
        });
    }
}
