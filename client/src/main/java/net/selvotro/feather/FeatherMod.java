/*
 * Runs as the Fabric mod initializer and returns at once when featherDisabled is set. Otherwise it
 * registers display counts for the mcpvp edition, hooks client start and stop, configures Guice
 * and dispatches all proxies.
 */
package net.selvotro.feather;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;

public class FeatherMod implements ModInitializer {


    @Override
    public void onInitialize() {
        if (DisableFlags.featherDisabled) {
            return;
        }
        if (EditionFlags.isMcpvpEdition()) {
            DisplayCountRegistry.register();
        }
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> Bootstrapper.ensureInitialized());
        // Client stopping is relayed through ClientStoppingListener.EVENT, so the WishMod shutdown
        // registered on that event below runs when the client stops.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> ClientStoppingListener.EVENT.invoker().onClientStopping());
        ClientStoppingListener.EVENT.register((ClientStoppingListener) () -> WishMod.getInstance().shutdown());
        Bootstrapper.configureGuice();
        ProxyDispatcher.dispatchAll(new ProxyContext());

    }
}
