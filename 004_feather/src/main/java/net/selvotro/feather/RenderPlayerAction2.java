/*
 * Handles RENDER_PLAYER messages by showing the injected DraggableHudElement for an optional
 * username together with the message's build info, then reporting success. As a singleton, every
 * message goes to the same element.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class RenderPlayerAction2 implements MessageHandler<RenderPlayerRequest, CallbackMessage, CallbackMessage> {

    private final DraggableHudElement element;

    @Inject
    RenderPlayerAction2(DraggableHudElement element) {
        this.element = element;
    }

    @Override
    public void handle(RenderPlayerRequest message, Consumer<CallbackMessage> onSuccess, Consumer<CallbackMessage> onError) {
        String username = null;

        // The username is taken from the first argument; when args is null or empty it stays null
        // and showElement gets null.
        if (message.getArgs() != null && !message.getArgs().isEmpty()) {
            username = message.getArgs().get(0);
        }

        element.showElement(username, message.getBuildInfo());
        // Success is reported after every call; onError is never used here.
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_PLAYER;
    }
}
