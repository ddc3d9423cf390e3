/*
 * A message with no data whose only role is to report CLOSE_CHAT_OVERLAY as its action.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayMessage implements ActionProvider {
    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
