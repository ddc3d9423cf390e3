/*
 * Handles CREATE_UPDATE_CHAT_TAB messages by passing the message's tab and payload to the chat
 * module's updateTab.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

public class CreateChatTabHandler implements MessageHandler<ChatTabMessage, CallbackMessage2, CallbackMessage> {
    private final CustomChatModule chatService;

    public CreateChatTabHandler(CustomChatModule customChat) {
        this.chatService = customChat;
    }

    @Override
    public void handle(
            ChatTabMessage message,
            Consumer<CallbackMessage2> onSuccess,
            Consumer<CallbackMessage> onFailure
    ) throws Exception {
        // If updateTab throws, the exception leaves handle and onSuccess is not called. This
        // method never calls onFailure itself.
        this.chatService.updateTab(message.getTab(), message.getPayload());
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_UPDATE_CHAT_TAB;
    }
}
