/*
 * Registers client-side commands under a Brigadier literal root for Fabric client command sources.
 * Static helpers send a text component to the context's source as an error or as feedback. A
 * factory interface builds a node from a class_7157 value.
 */
package net.selvotro.feather;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;

import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.class_2561;
import net.minecraft.class_7157;

public class ClientCommandNode extends CommandRegistrar<FabricClientCommandSource> {
    /**
     * Package-private, so only code in this package can construct a node.
     */
    ClientCommandNode(LiteralArgumentBuilder<FabricClientCommandSource> root) {
        super(root);
    }

    /**
     * Thin forwarders to the Fabric client command source.
     */
    public static void sendError(CommandContext<FabricClientCommandSource> ctx, class_2561 comp) {
        ctx.getSource().sendError(comp);
    }

    public static void sendFeedback(CommandContext<FabricClientCommandSource> ctx, class_2561 comp) {
        ctx.getSource().sendFeedback(comp);
    }

    @FunctionalInterface
    public interface CommandFactory {
        ClientCommandNode create(class_7157 buildContext);
    }
}
