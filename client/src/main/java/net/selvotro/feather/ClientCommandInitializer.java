/*
 * Hooks Fabric's client command registration so that each registration pass hands the dispatcher
 * to the current CommandListener event.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

public class ClientCommandInitializer implements Hook {
    @Override
    public void invoke() {
        ClientCommandRegistrationCallback.EVENT.register((commandDispatcher, commandRegistryAccess) -> {
            CommandListener.commandEvent.get().registerCommands(commandDispatcher);
        });
    }
}
