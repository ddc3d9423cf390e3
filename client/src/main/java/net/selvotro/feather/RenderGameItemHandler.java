/*
 * Handles RENDER_GAME_ITEM messages with one injected CosmeticPreview, and Guice creates the
 * handler only once. It first calls onMouseReleased on the preview, then passes the message's item
 * and box to equipCosmetic.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class RenderGameItemHandler implements MessageHandler<RenderGameItemAction, CallbackMessage, CallbackMessage> {

    private final CosmeticPreview renderService;

    @Inject
    RenderGameItemHandler(CosmeticPreview renderService) {
        this.renderService = renderService;
    }

    @Override
    public void handle(RenderGameItemAction element, Consumer<CallbackMessage> sendCallback, Consumer<CallbackMessage> sendErrorCallback) {
        renderService.onMouseReleased();
        boolean showElement = renderService.equipCosmetic(element.getGameItem(), element.getBox());
        // Either way the caller gets "success": when equipCosmetic returns false it is called
        // again with nulls, and the error callback is not used.
        if (showElement) {
            sendCallback.accept(new CallbackMessage("success"));
        } else {
            renderService.equipCosmetic(null, null);
            sendCallback.accept(new CallbackMessage("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_GAME_ITEM;
    }
}
