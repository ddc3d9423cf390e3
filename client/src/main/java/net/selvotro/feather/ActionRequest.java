/*
 * getAction always returns MessageType.RENDER_PLAYER.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class ActionRequest implements ActionProvider {

  @Override
  public @NotNull MessageType getAction() {
    return MessageType.RENDER_PLAYER;
  }
}
