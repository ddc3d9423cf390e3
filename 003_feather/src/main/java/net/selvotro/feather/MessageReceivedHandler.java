/*
 * Handles a group chat message action by handing the message to the injected SocialNotifier and
 * then reporting success with a "success" CallbackMessage2. getType2 ties this singleton handler
 * to the MESSAGE_RECEIVED packet type.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class MessageReceivedHandler implements ActionHandler<GroupChatMessage, CallbackMessage2, CallbackMessage> {

    private final SocialNotifier service;

    @Inject
    MessageReceivedHandler(SocialNotifier service) {
        this.service = service;
    }

    @Override
    public void handle(GroupChatMessage message, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        this.service.onMessageReceived(message);
        // Success is reported only after the notifier call returns; if that call throws, no
        // callback fires from here.
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getType2() {
        return PacketType.MESSAGE_RECEIVED;
    }
}
