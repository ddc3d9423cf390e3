/*
 * On each change notification, registers a callback on Fabric's client command event that hands
 * the command dispatcher to every commandEvent listener.
 */
package net.selvotro.feather;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;

public class CommandRegistrar2 implements Observer2 {

    @Override
    public void onChange(ProxyContext ctx) {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, buildContext) -> CommandListener.commandEvent.invoker().registerCommands(dispatcher));
    }
}
