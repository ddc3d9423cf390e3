/*
 * Forwards the loader's client and world tick events to the program's own TickEvents listeners,
 * passing START or END as the phase. Each invoke call registers four more callbacks, so calling it
 * twice fires every listener twice per tick.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class ClientTickHandler implements ClientEventHooks {

    @Override
    public void invoke() {
        ClientTickEvents.START_CLIENT_TICK.register(client -> {
            TickEvents.tickListeners.invoker().tick(TickEvents.TickPhase.START);

            // Player listeners are called only while field_1724 is non-null; plain tick listeners
            // run regardless.
            if (client.field_1724 != null) {
                TickEvents.playerTickListeners.invoker().tick(TickEvents.TickPhase.START, client.field_1724);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            TickEvents.tickListeners.invoker().tick(TickEvents.TickPhase.END);

            if (client.field_1724 != null) {
                TickEvents.playerTickListeners.invoker().tick(TickEvents.TickPhase.END, client.field_1724);
            }
        });

        // World tick listeners receive the world object exactly as the event supplies it.
        ClientTickEvents.START_WORLD_TICK.register(world -> {
            TickEvents.worldTickListeners.invoker().tick(TickEvents.TickPhase.START, world);
        });

        ClientTickEvents.END_WORLD_TICK.register(world -> {
            TickEvents.worldTickListeners.invoker().tick(TickEvents.TickPhase.END, world);
        });
    }
}
