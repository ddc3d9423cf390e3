/*
 * Defines a callback that adds commands to a Brigadier dispatcher, plus a shared event whose
 * invoker hands that dispatcher to each subscribed listener in turn.
 */
package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;

import org.jetbrains.annotations.NotNull;

public interface CommandListener {
    Subscribable<CommandListener> commandEvent = EventFactory.create(CommandListener.class, listeners -> dispatcher -> {
        for (CommandListener listener : listeners) {
            listener.registerCommands(dispatcher);
        }
    });

    void registerCommands(@NotNull CommandDispatcher<?> dispatcher);
}
