/*
 * A message with no data whose type is DO_CLOSE_CHAT_OVERLAY.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayAction implements Message {

    @Override
    @NotNull
    public MessageType getType() {
        return MessageType.DO_CLOSE_CHAT_OVERLAY;
    }

}
