/*
 * At mod initialization, hooks the Fabric client and world tick events and forwards each one to
 * the matching TickEvents listener group with a START or END phase. Every client tick notifies the
 * plain tick listeners. Player tick listeners are notified only when client.field_1724 is
 * non-null, and receive it as an argument.
 */
package net.selvotro.feather;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class ClientTickHandler implements ModInitializer {

    @Override
    public void onInitialize() {
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) client -> {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.START);

            if (client.field_1724 != null) {
                TickEvents.PLAYER_TICK_LISTENERS.invoker().tick(TickEvents.Phase.START, client.field_1724);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            TickEvents.TICK_LISTENERS.invoker().tick(TickEvents.Phase.END);

            if (client.field_1724 != null) {
                TickEvents.PLAYER_TICK_LISTENERS.invoker().tick(TickEvents.Phase.END, client.field_1724);
            }
        });

        // World tick listeners receive the ticking world together with the phase.
        ClientTickEvents.START_WORLD_TICK.register((ClientTickEvents.StartWorldTick) world ->
                TickEvents.WORLD_TICK_LISTENERS.invoker().tick(TickEvents.Phase.START, world));

        ClientTickEvents.END_WORLD_TICK.register((ClientTickEvents.EndWorldTick) world ->
                TickEvents.WORLD_TICK_LISTENERS.invoker().tick(TickEvents.Phase.END, world));

    }

}
