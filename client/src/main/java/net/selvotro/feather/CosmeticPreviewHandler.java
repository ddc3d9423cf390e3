/*
 * Answers RENDER_PLAYER messages by asking the injected preview renderer to equip the first listed
 * cosmetic inside the payload's box, then reporting success.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class CosmeticPreviewHandler implements MessageHandler<CosmeticsPayload, CallbackMessage2, CallbackMessage> {
    private final CosmeticPreview previewRenderer;

    @Inject
    CosmeticPreviewHandler(CosmeticPreview cosmeticPreviewRenderer) {
        this.previewRenderer = cosmeticPreviewRenderer;
    }

    @Override
    public void send(CosmeticsPayload message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // Stays null when the cosmetic list is null or empty, and any slugs after the first are
        // ignored.
        String cosmeticSlug = null;

        if (message.getCosmetics() != null && !message.getCosmetics().isEmpty()) {
            cosmeticSlug = message.getCosmetics().get(0);
        }

        this.previewRenderer.equipCosmetic(cosmeticSlug, message.getBox());

        // Success is reported only after equipCosmetic returns; if that call throws, the exception
        // propagates and neither callback runs.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_PLAYER;
    }
}
