/*
 * Handles REMOVE_RENDER_GAME_ITEM messages by clearing the cosmetic shown by the injected preview
 * renderer and replying success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class RemoveRenderGameItemHandler implements
        MessageHandler<RemoveRenderGameItemRequest, CallbackMessage2, CallbackMessage> {

    private final CosmeticPreview cosmeticPreviewRenderer;

    @Inject
    RemoveRenderGameItemHandler(CosmeticPreview cosmeticPreviewRenderer) {
        this.cosmeticPreviewRenderer = cosmeticPreviewRenderer;
    }

    /**
     * The failure consumer is never called; an exception thrown while clearing propagates out of
     * handle instead.
     */
    @Override
    public void handle(RemoveRenderGameItemRequest message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // Check if preview was actually active before removing
        boolean isCosmetic = this.cosmeticPreviewRenderer.getPreviewPlayer() != null &&
                this.cosmeticPreviewRenderer.getEquippedCosmetic() != null;
        
        // Both arguments are null here, and this call runs whether or not a cosmetic was equipped.
        this.cosmeticPreviewRenderer.equipCosmetic(null, null);
        
        if (isCosmetic) {
            success.accept(new CallbackMessage2("success"));
        } else {
            // Even if nothing was active, return success (idempotent operation)
            success.accept(new CallbackMessage2("success"));
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_RENDER_GAME_ITEM;
    }
}
