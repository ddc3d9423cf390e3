/*
 * Passes each player location update message to the injected FriendNotifications, then
 * acknowledges it with a success callback message; one instance is shared as a singleton.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerLocationUpdateHandler implements MessageHandler<PlayerLocation, CallbackMessage2, CallbackMessage> {

    private final FriendNotifications locationHandler;

    @Inject
    PlayerLocationUpdateHandler(FriendNotifications socialNotificationHandler) {
        this.locationHandler = socialNotificationHandler;
    }

    @Override
    public void handle(PlayerLocation message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        this.locationHandler.onLocationUpdate(message);
        // Success is sent only after onLocationUpdate returns. If it throws, the exception leaves
        // handle and the failure consumer is not called here.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAYER_LOCATION_UPDATE;
    }
}
