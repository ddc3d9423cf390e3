// Stand-in for Mojang's brigadier com.mojang.brigadier.builder.ArgumentBuilder: collects a node's children and
// command before the node is built.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        this.arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public Command<S> getCommand() {
        return this.command;
    }

    protected <N extends CommandNode<S>> N withChildren(N node) {
        for (CommandNode<S> argument : this.arguments) node.addChild(argument);
        return node;
    }

    public abstract CommandNode<S> build();
}
