/*
 * Passes each player status update packet to the injected FriendNotifications, then acknowledges
 * it with a success callback message; one instance is shared as a singleton.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerStatusUpdateHandler implements MessageHandler<PlayerStatusUpdatePacket, CallbackMessage2, CallbackMessage> {

    private final FriendNotifications statusHandler;

    @Inject
    PlayerStatusUpdateHandler(FriendNotifications socialNotificationHandler) {
        this.statusHandler = socialNotificationHandler;
    }

    @Override
    public void handle(PlayerStatusUpdatePacket message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        this.statusHandler.onStatusChange(message);
        // Success is sent only after onStatusChange returns. If it throws, the exception leaves
        // handle and the failure consumer is not called here.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.PLAYER_STATUS_UPDATE;
    }
}
