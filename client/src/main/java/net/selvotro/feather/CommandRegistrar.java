package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

/**
 * Registers a Brigadier root literal with a command dispatcher.
 *
 * @param <Source> the command source type
 */
public class CommandRegistrar<Source> {
    private final LiteralArgumentBuilder<Source> root;

    public CommandRegistrar(LiteralArgumentBuilder<Source> root) {
        this.root = root;
    }

    /**
     * Builds the root literal and adds it to the given dispatcher. This can be repeated for other
     * dispatchers.
     */
    public void register(CommandDispatcher<Source> dispatcher) {
        dispatcher.register(root);
    }
}
