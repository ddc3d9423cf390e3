package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Always reports RENDER_PLAYER as its call type and carries no other data.
 */
public class ActionRequest implements Action {

  @Override
  public @NotNull ActionType getCallType() {
    return ActionType.RENDER_PLAYER;
  }
}
