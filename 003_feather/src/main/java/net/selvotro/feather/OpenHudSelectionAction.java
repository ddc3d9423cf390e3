package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Always reports ActionType.OPEN_HUD_SELECTION.
 */
public class OpenHudSelectionAction implements Action {
  @Override
  public @NotNull ActionType getCallType() {
    return ActionType.OPEN_HUD_SELECTION;
  }
}
