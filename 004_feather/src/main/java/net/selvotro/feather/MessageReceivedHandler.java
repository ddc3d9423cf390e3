/*
 * Handles MESSAGE_RECEIVED messages by handing the group message to the player status service and
 * then replying "success".
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MessageReceivedHandler implements MessageHandler<GroupMessageReceived, CallbackMessage, MessagePayload> {
    private final PlayerStatusService service;

    @Inject
    MessageReceivedHandler(PlayerStatusService service) {
        this.service = service;
    }

    @Override
    public void handle(GroupMessageReceived message, Consumer<CallbackMessage> onSuccess, Consumer<MessagePayload> onError) {
        this.service.handleGroupMessage(message);
        // The reply is sent only after the service call returns; onError is not invoked here.
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MESSAGE_RECEIVED;
    }
}
