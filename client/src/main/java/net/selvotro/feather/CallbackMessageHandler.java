/*
 * Action provider that declares the CALLBACK message type and does nothing else.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CallbackMessageHandler implements ActionProvider {

  @NotNull
  @Override
  public MessageType getAction() {
    return MessageType.CALLBACK;
  }
}
