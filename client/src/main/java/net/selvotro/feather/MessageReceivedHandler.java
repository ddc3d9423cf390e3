/*
 * Handles MESSAGE_RECEIVED group chat messages by passing each one to the friend notification
 * handler and then reporting success. If onMessageReceived throws, the success callback is not
 * reached.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MessageReceivedHandler implements MessageHandler<GroupChatMessage, CallbackMessage2, CallbackMessage> {

    private final FriendNotifications handler;

    @Inject
    MessageReceivedHandler(
            final FriendNotifications socialNotificationHandler
    ) {
        this.handler = socialNotificationHandler;
    }

    @Override
    public void handle(
            final GroupChatMessage message,
            final Consumer<CallbackMessage2> success,
            final Consumer<CallbackMessage> failure
    ) throws Exception {
        this.handler.onMessageReceived(message);

        // Success is acknowledged only after the notification handler returns normally.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.MESSAGE_RECEIVED;
    }
}
