/*
 * Handles DO_CLOSE_CHAT_OVERLAY actions: it calls the injected SocialModule's toggleOverlay and
 * then reports success, and getMessageType names the message type it serves.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

/**
 * Handles {@link CloseChatOverlayAction}. Closes the chat overlay.
 */

public class CloseChatOverlayHandler implements MessageHandler<CloseChatOverlayAction, CallbackMessage2, CallbackMessage> {

    private final SocialModule socialModule;

    @Inject
    CloseChatOverlayHandler(SocialModule socialModule) {
        this.socialModule = socialModule;
    }

    @Override
    public void handle(CloseChatOverlayAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {

        socialModule.toggleOverlay();

        // Success is always reported with "success"; the failure consumer is not called.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DO_CLOSE_CHAT_OVERLAY;
    }
}
