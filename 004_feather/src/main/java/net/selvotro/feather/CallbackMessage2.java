/*
 * A payload-free message whose type is always MessageType.CALLBACK.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

public class CallbackMessage2 implements FeatherMessage {

  @Override
  @NotNull
  public MessageType getMessageType() {
    return MessageType.CALLBACK;
  }
}
