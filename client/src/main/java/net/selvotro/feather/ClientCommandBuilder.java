package net.selvotro.feather;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;

/**
 * Client command builder.
 *
 */
public class ClientCommandBuilder extends CommandBuilder<FabricClientCommandSource, ClientCommandNode, ClientCommandBuilder> {
    /**
     * Private, so instances come only from literal(root). Nodes are created through
     * ClientCommandNode's constructor.
     */
    private ClientCommandBuilder(LiteralArgumentBuilder<FabricClientCommandSource> root) {
        super(root, ClientCommandNode::new);
    }

    /**
     * Creates a {@link ClientCommandBuilder} with a literal argument.
     * <p>
     * The literal argument is the main clause of a command.
     */
    public static ClientCommandBuilder literal(String root) {
        return new ClientCommandBuilder(LiteralArgumentBuilder.literal(root));
    }
}
