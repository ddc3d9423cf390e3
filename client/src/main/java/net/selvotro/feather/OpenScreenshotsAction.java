/*
 * A message with no fields whose only content is its OPEN_SCREENSHOTS action type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenScreenshotsAction implements ActionProvider {
  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.OPEN_SCREENSHOTS;
  }
}
