package net.selvotro.feather.serverapi.messaging.messages.client;

import java.util.UUID;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * The player moved to another world. Fields: world id (UUID).
 */
public final class S2CWorldChange implements Message<ClientMessageHandler> {
    private final UUID worldId;

    public S2CWorldChange(SimpleMessageBuffer buffer) {
        this.worldId = buffer.readUUID();
    }

    public UUID getWorldId() {
        return this.worldId;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
