package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;

import org.jetbrains.annotations.NotNull;

/**
 * This functional interface allows you to register your own commands on the
 * game's internal command dispatcher.
 */
public interface CommandRegistrar {
    /**
     * The combined registrar hands the same dispatcher to each registrar in array order. One that
     * throws stops the rest.
     */
    EventHook<CommandRegistrar> registrars = Providers.createProvider(CommandRegistrar.class, registrars -> dispatcher -> {
        CommandRegistrar[] registrarArray = registrars;
        for (CommandRegistrar commandRegistrar : registrarArray) {
            commandRegistrar.registerCommands(dispatcher);
        }
    });
    void registerCommands(@NotNull CommandDispatcher<?> dispatcher);
}
