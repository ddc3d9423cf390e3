/*
 * Action provider whose getAction result is a constant, with no state or inputs involved.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Always reports MessageType.OPEN_HUD_SELECTION.
 */
public class OpenHudSelectionAction implements ActionProvider {
  @Override
  public @NotNull MessageType getAction() {
    return MessageType.OPEN_HUD_SELECTION;
  }
}
