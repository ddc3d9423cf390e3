// Stand-in for Mojang's brigadier com.mojang.brigadier.tree.RootCommandNode: the nameless root of a command tree.
package com.mojang.brigadier.tree;

public final class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() {
        super(null);
    }

    @Override
    public String getName() {
        return "";
    }
}
