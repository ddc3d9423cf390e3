// Stand-in for the Fabric API's FabricClientCommandSource: the source of a client-side command, to which the
// command reports its feedback and errors.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2561;

public interface FabricClientCommandSource {
    void sendFeedback(class_2561 message);

    void sendError(class_2561 message);
}
