/*
 * Handles a remove-game-item message by clearing the injected preview widget's preview and then
 * reporting success, so the error callback is never invoked.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class RemoveGameItemHandler implements MessageHandler<GameItemBoxMessage, CallbackMessage2, CallbackMessage> {
    /**
     * Set once by the injecting constructor and used for every handled message.
     */
    private final PreviewWidget service;

    @Inject
    RemoveGameItemHandler(PreviewWidget previewWidget) {
        this.service = previewWidget;
    }

    @Override
    public void handle(GameItemBoxMessage request, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // Success is reported whether or not an item was previewed, so clearing an empty preview
        // is not an error.
        boolean highlightPreviouslyActive = this.service.getModel() != null && this.service.getModel().getCloakState() != null;
        this.service.setPreview(null, null);
        if (highlightPreviouslyActive) {
            // Both branches send the same success payload, so callers cannot tell the two cases
            // apart.
            onSuccess.accept(new CallbackMessage2("success"));
        } else {
            onSuccess.accept(new CallbackMessage2("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        // Identifies which message type this handler answers.
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }
}
