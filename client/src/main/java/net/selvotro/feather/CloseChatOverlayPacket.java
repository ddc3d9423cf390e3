/*
 * Action with no fields whose only content is the DO_CLOSE_CHAT_OVERLAY message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CloseChatOverlayPacket implements ActionProvider {

  @NotNull
  @Override
  public MessageType getAction() {
    return MessageType.DO_CLOSE_CHAT_OVERLAY;
  }

}
