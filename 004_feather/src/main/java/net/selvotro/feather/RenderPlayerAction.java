package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Carries no fields; only its message type is sent.
 */
public class RenderPlayerAction implements FeatherMessage {

  @NotNull
  @Override
  public MessageType getMessageType() {
    return MessageType.RENDER_PLAYER;
  }
}
