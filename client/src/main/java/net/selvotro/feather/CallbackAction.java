package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Has no fields; identified only by MessageType.CALLBACK.
 */
public class CallbackAction implements ActionProvider {

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.CALLBACK;
  }
}
