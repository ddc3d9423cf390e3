/*
 * Handles a remove-render-player message by clearing the injected cosmetic preview and replying
 * with a success callback. Guice builds a single shared instance and supplies the preview through
 * the constructor.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class RemoveRenderPlayerHandler implements MessageHandler<RenderPlayerAction, CallbackMessage2, CallbackMessage> {

    /**
     * The same preview is cleared on every send, since the handler is a singleton.
     */
    private final CosmeticPreview previewRenderer;

    @Inject
    RemoveRenderPlayerHandler(CosmeticPreview cosmeticPreviewRenderer) {
        this.previewRenderer = cosmeticPreviewRenderer;
    }

    /**
     * Clears the preview by equipping null and always reports success. failure is never invoked;
     * an exception from equipCosmetic propagates.
     */
    @Override
    public void send(RenderPlayerAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        previewRenderer.equipCosmetic(null, null);
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        // send reads nothing from the message itself.
        return MessageType.REMOVE_RENDER_PLAYER;
    }
}
