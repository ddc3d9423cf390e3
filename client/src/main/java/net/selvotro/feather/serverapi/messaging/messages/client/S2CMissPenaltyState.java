package net.selvotro.feather.serverapi.messaging.messages.client;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

/**
 * Whether the server lets the client skip the attack miss penalty. Fields: miss penalty
 * (boolean).
 */
public final class S2CMissPenaltyState implements Message<ClientMessageHandler> {
    private final boolean missPenalty;

    public S2CMissPenaltyState(SimpleMessageBuffer buffer) {
        this.missPenalty = buffer.readBoolean();
    }

    public boolean getMissPenalty() {
        return this.missPenalty;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }
}
