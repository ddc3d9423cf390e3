/*
 * Handles each READY_FOR_MESSAGES packet by calling ready() on the listener held in
 * ReadyListener.listeners, with one injected instance serving every packet.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ReadyForMessagesHandler
    implements MessageHandler<ReadyForMessagesPacket, CallbackMessage2, CallbackMessage> {

  @Inject
  ReadyForMessagesHandler() {}

  @Override
  public void handle(
          ReadyForMessagesPacket readyForMessagesPacket,
          Consumer<CallbackMessage2> ackConsumer,
          Consumer<CallbackMessage> respond) {
    ReadyListener.listeners.getValue().ready();
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.READY_FOR_MESSAGES;
  }
}
