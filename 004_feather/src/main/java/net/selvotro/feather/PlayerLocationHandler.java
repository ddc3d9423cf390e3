/*
 * Singleton handler for PLAYER_LOCATION_UPDATE messages: it passes each PlayerLocationPacket to
 * the injected SocialNotifier's onFriendPlaying and then answers through onSuccess with a
 * CallbackMessage of "success".
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerLocationHandler
    implements MessageHandler<PlayerLocationPacket, CallbackMessage, CallbackMessage> {

  private final SocialNotifier locationService;

  @Inject
  PlayerLocationHandler(SocialNotifier locationService) {
    this.locationService = locationService;
  }

  @Override
  public void handle(
      PlayerLocationPacket payload,
      Consumer<CallbackMessage> onSuccess,
      Consumer<CallbackMessage> onError) {
    locationService.onFriendPlaying(payload);
    // Reached only after onFriendPlaying returns; an exception there skips the success reply.
    onSuccess.accept(new CallbackMessage("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.PLAYER_LOCATION_UPDATE;
  }
}
