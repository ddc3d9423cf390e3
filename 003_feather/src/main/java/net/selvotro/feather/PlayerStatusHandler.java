/*
 * Handles player status update messages by passing each one to the notifier's onFriendOnline and
 * then replying "success" through the consumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerStatusHandler implements
    MessageHandler<PlayerStatusMessage, CallbackMessage2, CallbackMessage> {

  private final SocialNotifier playerStatusService;

  @Inject
  PlayerStatusHandler(SocialNotifier playerStatusService) {
    this.playerStatusService = playerStatusService;
  }

  @Override
  public void handle(
      PlayerStatusMessage message,
      Consumer<CallbackMessage2> consumer,
      Consumer<CallbackMessage> errorConsumer
  ) {
    // This call is made for every status message, whatever the message holds.
    playerStatusService.onFriendOnline(message);
    // No success reply is sent if onFriendOnline throws.
    consumer.accept(new CallbackMessage2("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.PLAYER_STATUS_UPDATE;
  }
}
