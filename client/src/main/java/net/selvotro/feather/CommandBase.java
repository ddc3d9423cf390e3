/*
 * Hooks a subclass's execute into a Brigadier command dispatcher for client commands. register
 * adds one literal node for the command name and one for each alias, in that order. Each node
 * accepts either no argument or one greedy string, and both paths end in execute with the input
 * split into words.
 */
package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class CommandBase {


    @NotNull private final String commandName;
    @NotNull private final List<String> aliases;

    public CommandBase(@NotNull String commandName) {
        this(commandName, new ArrayList<>());
    }

    public CommandBase(@NotNull String commandName, @NotNull List<String> aliases) {
        this.commandName = commandName;
        // The list is kept as passed, so later changes to it only take effect if made before
        // register runs.
        this.aliases = aliases;
    }

    public abstract void execute(@NotNull String[] args);

    public <S> void register(CommandDispatcher<S> dispatcher) {
        // Register main command name
        registerLiteral(commandName, dispatcher);

        // Register aliases
        for (String alias : aliases) {
            registerLiteral(alias, dispatcher);
        }
    }

    /**
     * Example: "cmd foo bar" calls execute with ["foo", "bar"], and a bare "cmd" calls it with an
     * empty array.
     */
    private <S> void registerLiteral(String commandName, CommandDispatcher<S> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<S>literal(commandName)
                        .then(
                                RequiredArgumentBuilder.<S, String>argument("arguments", StringArgumentType.greedyString())
                                        .executes(cmd -> {
                                            String input = StringArgumentType.getString(cmd, "arguments");
                                            // Splitting on one space means "a  b" yields ["a", "",
                                            // "b"], and trailing empty words are dropped by
                                            // String.split.
                                            String[] args = input.split(" ");
                                            execute(args);
                                            // Returns 1 to the dispatcher as the count of
                                            // successful executions.
                                            return 1;
                                        })
                        )
                        .executes(cmd -> {
                            execute(new String[0]);
                            return 1;
                        })
        );
    }
}
