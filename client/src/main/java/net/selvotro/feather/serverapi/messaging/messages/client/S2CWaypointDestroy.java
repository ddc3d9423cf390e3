package net.selvotro.feather.serverapi.messaging.messages.client;

import java.util.List;
import java.util.UUID;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Removes waypoints. Fields: ids (list of UUIDs).
 */
public final class S2CWaypointDestroy implements Message<ClientMessageHandler> {
    private final List<UUID> ids;

    public S2CWaypointDestroy(SimpleMessageBuffer buffer) {
        this.ids = buffer.readList(SimpleMessageBuffer::readUUID);
    }

    public List<UUID> getIds() {
        return this.ids;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
