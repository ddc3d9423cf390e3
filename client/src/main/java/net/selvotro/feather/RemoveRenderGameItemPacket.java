/*
 * An action message with no fields; it only reports REMOVE_RENDER_GAME_ITEM as its type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RemoveRenderGameItemPacket implements ActionProvider {
    @NotNull
    @Override
    public MessageType getAction() {
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }
}
