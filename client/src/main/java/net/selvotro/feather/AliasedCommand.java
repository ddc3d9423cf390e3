/*
 * Registers one Brigadier literal for the name and one for each alias, all running the same
 * execute method. Each literal runs either bare or with the rest of the input taken as one greedy
 * string and split on single spaces.
 */
package net.selvotro.feather;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class AliasedCommand {

    @NotNull
    private final String name;

    @NotNull
    private final List<String> aliases;

    public AliasedCommand(@NotNull String name) {
        // Without aliases the list is a new empty ArrayList, so only the name gets registered.
        this(name, new ArrayList<>());
    }

    public AliasedCommand(@NotNull String name, @NotNull List<String> aliases) {
        this.name = name;
        // The list is kept as passed, so changes to it before register change which aliases get
        // registered.
        this.aliases = aliases;
    }

    @SuppressWarnings("unchecked")
    public <S> void register(CommandDispatcher<S> dispatcher) {
        registerName(this.name, dispatcher);

        for (String name : this.aliases) {
            registerName(name, dispatcher);
        }
    }

    @SuppressWarnings("ALL")
    private <S> void registerName(String name, CommandDispatcher<S> dispatcher) {
        LiteralArgumentBuilder<S> literalArgumentBuilder = LiteralArgumentBuilder
                .<S>literal(name)
                .then(RequiredArgumentBuilder
                        .<S, String>argument("arguments", StringArgumentType.greedyString())
                        .executes(context -> {
                            // Splitting on single spaces turns "a  b" into a, an empty string and
                            // b.
                            execute(StringArgumentType.getString(context, "arguments").split(" "));
                            return 1;
                        }))
                .executes(context -> {
                    // The bare command passes an empty array, never null.
                    execute(new String[0]);
                    return 1;
                });

        dispatcher.register(
                literalArgumentBuilder
        );
    }

    public abstract void execute(@NotNull String[] args);
}
