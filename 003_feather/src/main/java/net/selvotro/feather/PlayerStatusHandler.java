package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Passes player status messages to SocialNotifier and replies with success once onFriendOnline
 * returns. The error consumer is never called.
 */
@Singleton
public class PlayerStatusHandler implements
    ActionHandler<PlayerStatusMessage, SuccessResponse, ErrorResponse> {

  private final SocialNotifier playerStatusService;

  @Inject
  PlayerStatusHandler(SocialNotifier playerStatusService) {
    this.playerStatusService = playerStatusService;
  }

  @Override
  public void handle(
      PlayerStatusMessage message,
      Consumer<SuccessResponse> consumer,
      Consumer<ErrorResponse> errorConsumer
  ) {
    playerStatusService.onFriendOnline(message);
    consumer.accept(new SuccessResponse("success"));
  }

  @Override
  public ActionType getType2() {
    return ActionType.PLAYER_STATUS_UPDATE;
  }
}
