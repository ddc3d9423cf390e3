/*
 * Stateless ActionProvider whose getAction always reports MessageType.CLOSE_CHAT_OVERLAY.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayPacket2 implements ActionProvider {

    @Override
    public @NotNull MessageType getAction() {
        return MessageType.CLOSE_CHAT_OVERLAY;
    }
}
