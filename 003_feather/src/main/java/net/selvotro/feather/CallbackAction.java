package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields; identified only by ActionType.CALLBACK.
 */
public class CallbackAction implements Action {

  @Override
  @NotNull
  public ActionType getCallType() {
    return ActionType.CALLBACK;
  }
}
