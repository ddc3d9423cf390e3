/*
 * Registers a hook that runs Bootstrap2.start once the client has started, then calls
 * Bootstrap2.initialize right away during mod initialization.
 */
package net.selvotro.feather;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

public class FeatherMod implements ModInitializer {

    @Override
    public void onInitialize() {
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            Bootstrap2.start();
        });

        Bootstrap2.initialize();
    }

}
