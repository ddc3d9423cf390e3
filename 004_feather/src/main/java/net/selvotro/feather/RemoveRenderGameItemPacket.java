package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * This message has no fields and only carries its message type.
 */
public class RemoveRenderGameItemPacket implements FeatherMessage {
    @NotNull
    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }
}
