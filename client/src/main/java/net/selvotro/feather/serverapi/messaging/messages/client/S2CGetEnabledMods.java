package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Asks for the enabled mods; the answer carries the same id. Fields: id (var-int).
 */
public final class S2CGetEnabledMods implements Message<ClientMessageHandler> {
    private final int id;

    public S2CGetEnabledMods(SimpleMessageBuffer buffer) {
        this.id = buffer.readVarInt();
    }

    public int getId() {
        return this.id;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
