// Stand-in for Mojang's brigadier com.mojang.brigadier.CommandDispatcher: holds the command tree and runs a command
// line against it (words separated by single spaces; literal children are tried before argument children, and a
// branch that leads nowhere gives way to the next).
package com.mojang.brigadier;

import java.util.HashMap;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        this.root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() {
        return this.root;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        int[] furthest = {0};
        CommandNode<S> node = parse(this.root, new StringReader(input), arguments, furthest);
        if (node == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, furthest[0]);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /**
     * The node with a command that the rest of the input leads to from this node, trying literal children before
     * argument children and going back when a branch fails; null when there is none.
     */
    private CommandNode<S> parse(CommandNode<S> node, StringReader reader, Map<String, Object> arguments, int[] furthest) {
        if (!reader.canRead()) {
            return node != this.root && node.getCommand() != null ? node : null;
        }
        if (node != this.root) {
            if (reader.peek() != ' ') return null;
            reader.skip();
        }
        String input = reader.getString();
        int start = reader.getCursor();
        furthest[0] = Math.max(furthest[0], start);
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal) {
                int end = start + literal.getLiteral().length();
                if (input.startsWith(literal.getLiteral(), start) && (end == input.length() || input.charAt(end) == ' ')) {
                    reader.setCursor(end);
                    CommandNode<S> found = parse(child, reader, arguments, furthest);
                    if (found != null) return found;
                    reader.setCursor(start);
                }
            }
        }
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> argument) {
                try {
                    Object value = argument.getType().parse(reader);
                    if (reader.getCursor() > start) {
                        Map<String, Object> branch = new HashMap<>(arguments);
                        branch.put(argument.getName(), value);
                        CommandNode<S> found = parse(child, reader, branch, furthest);
                        if (found != null) {
                            arguments.putAll(branch);
                            return found;
                        }
                    }
                } catch (CommandSyntaxException ignored) {
                }
                reader.setCursor(start);
            }
        }
        return null;
    }
}
