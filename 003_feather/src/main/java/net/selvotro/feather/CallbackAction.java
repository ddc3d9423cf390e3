package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields; identified only by MessageType.CALLBACK.
 */
public class CallbackActionProvider implements Action {

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.CALLBACK;
  }
}
