/*
 * Handles a RENDER_GAME_ITEM message: it resets the preview's mouse state, equips the message's
 * item within its box, and always answers through the success consumer with a "success" message,
 * so the failure consumer is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class CosmeticPreviewHandler2 implements MessageHandler<RenderGameItemAction, CallbackMessage2, CallbackMessage> {

    private final CosmeticPreview cosmeticRenderer;

    @Inject
    CosmeticPreviewHandler2(CosmeticPreview cosmeticRenderer) {
        this.cosmeticRenderer = cosmeticRenderer;
    }

    @Override
    public void send(
            RenderGameItemAction message,
            Consumer<CallbackMessage2> success,
            Consumer<CallbackMessage> failure) throws Exception {
        this.cosmeticRenderer.onMouseReleased();
        // equipCosmetic returns a boolean that only chooses the branch below, because both
        // branches send the same reply.
        boolean isCosmetic = this.cosmeticRenderer.equipCosmetic(message.getGameItem(), message.getBox());
        if (isCosmetic) {
            CallbackMessage2 successMessage = new CallbackMessage2("success");
            success.accept(successMessage);
        } else {
            // When equipping returns false, equipCosmetic is called again with two nulls before
            // the reply is sent.
            this.cosmeticRenderer.equipCosmetic(null, null);
            CallbackMessage2 successMessage = new CallbackMessage2("success");
            success.accept(successMessage);
        }
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_GAME_ITEM;
    }
}
