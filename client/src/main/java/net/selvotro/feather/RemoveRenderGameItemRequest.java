/*
 * A request with no fields; its only content is the REMOVE_RENDER_GAME_ITEM action type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RemoveRenderGameItemRequest implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }

}
