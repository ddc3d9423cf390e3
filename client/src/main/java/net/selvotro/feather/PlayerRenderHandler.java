/*
 * Answers RENDER_PLAYER messages by passing the first cosmetic name in a CosmeticsConfig, along
 * with its box, to the injected PreviewWidget, then replying with a CallbackMessage2 that carries
 * "success".
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

/**
 * Marked singleton, so the injector reuses one instance and its PreviewWidget for every message.
 */
@Singleton
public class PlayerRenderHandler implements MessageHandler<CosmeticsConfig, CallbackMessage2, CallbackMessage> {

    private final PreviewWidget renderer;

    @Inject
    PlayerRenderHandler(PreviewWidget renderer) {
        this.renderer = renderer;
    }

    @Override
    public void handle(CosmeticsConfig config, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        // Only the first cosmetic is previewed, and a null or empty list passes null.
        String selected = null;
        if (config.getCosmetics() != null && !config.getCosmetics().isEmpty()) {
            selected = config.getCosmetics().get(0);
        }

        // The box is passed on unchanged, even when no cosmetic was selected.
        renderer.setPreview(selected, config.getBox());
        // Sent only after setPreview returns.
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_PLAYER;
    }
}
