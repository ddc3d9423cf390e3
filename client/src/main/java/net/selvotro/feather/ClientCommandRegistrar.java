/*
 * Registers a Fabric client-command callback on refresh that hands the command dispatcher to the
 * command listener for registering commands.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

public class ClientCommandRegistrar implements Refreshable  {

    @Override /* net.selvotro.feather.Refreshable */
    public void refresh()  {
        // The listener is fetched inside the lambda, so it is looked up when the event fires.
        ClientCommandRegistrationCallback.EVENT.register(
                (commandDispatcher, commandBuildContext) ->
                        CommandListener.commandEvent.getListener()
                                .registerCommands(commandDispatcher)
        );
    }
}
