package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields. Only its call type identifies it.
 */
public class RemoveRenderGameItemRequest implements CallTypeHolder {

    @Override
    public @NotNull PacketType getCallType() {
        return PacketType.REMOVE_RENDER_GAME_ITEM;
    }

}
