/*
 * Handles REMOVE_RENDER_GAME_ITEM by clearing the shown HUD element and always replying "success".
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class RemoveRenderGameItemHandler implements MessageHandler<GameItemElement, CallbackMessage, MessagePayload> {
    private final DraggableHudElement service;

    @Inject
    RemoveRenderGameItemHandler(DraggableHudElement service) {
        this.service = service;
    }

    @Override
    public void handle(GameItemElement message, Consumer<CallbackMessage> onSuccess, Consumer<MessagePayload> onError) {
        // Whether an overlay and element were showing is read before showElement(null, null)
        // clears them. Both branches send the same "success" reply.
        boolean wasActive = this.service.getOverlay() != null && this.service.getCurrentElement() != null;
        this.service.showElement(null, null);
        if (wasActive) {
            onSuccess.accept(new CallbackMessage("success"));
        } else {
            onSuccess.accept(new CallbackMessage("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }
}
