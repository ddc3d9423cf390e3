/*
 * Handles PLAYER_STATUS_UPDATE messages by passing each packet to the injected LocationService and
 * then replying with a "success" CallbackMessage. The single instance is created through injection
 * with that service.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class PlayerStatusHandler implements MessageHandler<PlayerStatusUpdatePacket, CallbackMessage, MessagePayload> {

    private final LocationService locationService;

    @Inject
    PlayerStatusHandler(LocationService locationService) {
        this.locationService = locationService;
    }

    @Override
    public void handle(PlayerStatusUpdatePacket value, Consumer<CallbackMessage> success,
            Consumer<MessagePayload> failure) {
        this.locationService.update(value);
        // success is called only after update returns. If update throws, no reply is sent, and the
        // failure callback is never used here.
        success.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getType() {
        return MessageType.PLAYER_STATUS_UPDATE;
    }
}
