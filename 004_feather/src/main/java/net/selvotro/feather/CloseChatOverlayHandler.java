/*
 * Handles a DO_CLOSE_CHAT_OVERLAY message by calling closeChatOverlay on the injected
 * AccountSettings, then answering with a CallbackMessage of "success"; this handler never calls
 * onFailure.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class CloseChatOverlayHandler implements MessageHandler<CloseChatOverlayPacket, CallbackMessage, MessagePayload> {

    private final AccountSettings chatService;

    @Inject
    CloseChatOverlayHandler(final AccountSettings chatService) {
        this.chatService = chatService;
    }

    @Override
    public void handle(
            final CloseChatOverlayPacket packet,
            final Consumer<CallbackMessage> onSuccess,
            final Consumer<MessagePayload> onFailure
    ) {
        // The overlay is closed before success is reported, so a throw from closeChatOverlay means
        // onSuccess is not called.
        this.chatService.closeChatOverlay();
        onSuccess.accept(new CallbackMessage("success"));
    }
    
    @Override
    public MessageType getHandledType() {
        return MessageType.DO_CLOSE_CHAT_OVERLAY;
    }


}
