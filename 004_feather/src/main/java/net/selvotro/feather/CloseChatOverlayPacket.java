package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no payload. Only its message type is sent.
 */
public class CloseChatOverlayPacket implements FeatherMessage {

  @NotNull
  @Override
  public MessageType getMessageType() {
    return MessageType.DO_CLOSE_CHAT_OVERLAY;
  }

}
