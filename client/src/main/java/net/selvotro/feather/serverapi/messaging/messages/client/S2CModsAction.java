package net.selvotro.feather.serverapi.messaging.messages.client;

import java.util.List;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;
import net.selvotro.feather.serverapi.messaging.domain.FeatherMod;

/**
 * Enables, disables, blocks or unblocks mods. Fields: action (enum), mods (list of mods).
 */
public final class S2CModsAction implements Message<ClientMessageHandler> {
    private final Action action;
    private final List<FeatherMod> mods;

    public S2CModsAction(SimpleMessageBuffer buffer) {
        this.action = buffer.readEnum(Action.class);
        this.mods = buffer.readList(FeatherMod::read);
    }

    public Action getAction() {
        return this.action;
    }

    public List<FeatherMod> getMods() {
        return this.mods;
    }

    @Override
    public void handle(ClientMessageHandler handler) {
        handler.handle(this);
    }

    public enum Action {
        ENABLE,
        DISABLE,
        BLOCK,
        UNBLOCK
    }
}
