package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base for commands registered under a name and any number of aliases.
 */
public abstract class Command {

    @NotNull
    private final String name;
    @NotNull
    private final List<String> aliases;

    public Command(@NotNull String name) {
        this(name, new ArrayList<>());
    }

    public Command(@NotNull String name, @NotNull List<String> aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    public <S> void register(CommandDispatcher<S> dispatcher) {
        // The name and each alias become separate literal nodes with the same handlers.
        registerLiteral(name, dispatcher);

        for (String alias : aliases) {
            registerLiteral(alias, dispatcher);
        }
    }

    private <S> void registerLiteral(String label, CommandDispatcher<S> dispatcher) {
        dispatcher.register(
                LiteralArgumentBuilder.<S>literal(label)
                        .then(RequiredArgumentBuilder.<S, String>argument("arguments", StringArgumentType.greedyString())
                                .executes(c -> {
                                    // The greedy argument takes the rest of the input; splitting
                                    // on single spaces yields empty entries for repeated spaces,
                                    // e.g. "a  b" becomes ["a", "", "b"].
                                    execute(StringArgumentType.getString(c, "arguments").split(" "));
                                    // Brigadier reads 1 as one successful execution.
                                    return 1;
                                }))
                        .executes(c -> {
                            // A bare label with no arguments passes an empty array, never null.
                            execute(new String[0]);
                            return 1;
                        })
        );
    }

    public abstract void execute(@NotNull String[] args);
}
