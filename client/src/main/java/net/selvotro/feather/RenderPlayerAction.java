/*
 * An action with no payload; its only content is the RENDER_PLAYER message type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class RenderPlayerAction implements ActionProvider {

  @NotNull
  @Override
  public MessageType getAction() {
    return MessageType.RENDER_PLAYER;
  }
}
