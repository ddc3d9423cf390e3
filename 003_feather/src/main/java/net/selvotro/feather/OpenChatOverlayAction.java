/*
 * An Action with no data; its only content is the OPEN_CHAT_OVERLAY call type.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class OpenChatOverlayAction implements Action {

  @Override
  @NotNull
  public ActionType getCallType() {
    return ActionType.OPEN_CHAT_OVERLAY;
  }
}
