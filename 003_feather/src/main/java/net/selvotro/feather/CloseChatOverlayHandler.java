/*
 * Handles the close-chat-overlay action by calling toggleOverlay on the injected SocialModule and
 * then reporting success. getCallType links this handler to the DO_CLOSE_CHAT_OVERLAY packet type,
 * so a dispatcher can send that action here.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class CloseChatOverlayHandler implements ActionHandler<DoCloseChatOverlayAction, CallbackMessage2, CallbackMessage> {
    private final SocialModule chatOverlayManager;

    @Inject
    CloseChatOverlayHandler(SocialModule chatOverlayManager) {
        this.chatOverlayManager = chatOverlayManager;
    }

    @Override
    public void handle(DoCloseChatOverlayAction action, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        this.chatOverlayManager.toggleOverlay();
        // Success is reported right after the toggle without checking its outcome; onError is not
        // called anywhere in handle.
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public PacketType getCallType() {
        return PacketType.DO_CLOSE_CHAT_OVERLAY;
    }
}
