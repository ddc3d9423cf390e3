/*
 * Holds no state: getAction returns the same constant on every call, so one instance can serve
 * every caller.
 */
package net.selvotro.feather;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the READY_FOR_MESSAGES action.
 */
public class ReadyForMessagesState implements ActionProvider {

  @Override
  @NotNull
  public MessageType getAction() {
    return MessageType.READY_FOR_MESSAGES;
  }
}
