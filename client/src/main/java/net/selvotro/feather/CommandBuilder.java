package net.selvotro.feather;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Function;

/**
 * Base of the command builders: holds the root literal and the factory that turns it into the
 * registrable command node.
 *
 * @param <S> the command source type
 * @param <N> the node type the builder produces
 * @param <B> the concrete builder type
 */
public abstract class CommandBuilder<S, N extends CommandRegistrar<S>, B extends CommandBuilder<S, N, B>> {
    protected final LiteralArgumentBuilder<S> root;
    protected final Function<LiteralArgumentBuilder<S>, N> nodeFactory;

    protected CommandBuilder(LiteralArgumentBuilder<S> root, Function<LiteralArgumentBuilder<S>, N> nodeFactory) {
        this.root = root;
        this.nodeFactory = nodeFactory;
    }
}
