package net.selvotro.feather;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class ClientTickHandler implements ModInitializer {

    @Override
    public void onInitialize() {
        // The casts pick the lambda's functional interface for register.
        ClientTickEvents.START_CLIENT_TICK.register((ClientTickEvents.StartTick) client -> {
            Events.CLIENT.handler().tick(Events.LifecycleStage.START);

            // Player handlers run only when client.field_1724 is non-null. Client handlers run
            // every tick.
            if (client.field_1724 != null) {
                Events.PLAYER.handler().tick(Events.LifecycleStage.START, client.field_1724);
            }
        });

        ClientTickEvents.END_CLIENT_TICK.register((ClientTickEvents.EndTick) client -> {
            Events.CLIENT.handler().tick(Events.LifecycleStage.END);

            if (client.field_1724 != null) {
                Events.PLAYER.handler().tick(Events.LifecycleStage.END, client.field_1724);
            }
        });

        // World handlers fire at the start and end of each client world tick.
        ClientTickEvents.START_WORLD_TICK.register((ClientTickEvents.StartWorldTick) world ->
                Events.WORLD.handler().tick(Events.LifecycleStage.START, world));

        ClientTickEvents.END_WORLD_TICK.register((ClientTickEvents.EndWorldTick) world ->
                Events.WORLD.handler().tick(Events.LifecycleStage.END, world));

    }

}
