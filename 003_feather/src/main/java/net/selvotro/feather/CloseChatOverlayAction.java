/*
 * Action whose call type is always CLOSE_CHAT_OVERLAY; it carries no data.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayAction implements Action {

    @Override
    public @NotNull ActionType getCallType() {
        return ActionType.CLOSE_CHAT_OVERLAY;
    }

}
