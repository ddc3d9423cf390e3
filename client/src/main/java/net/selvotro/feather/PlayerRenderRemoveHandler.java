/*
 * Handles REMOVE_RENDER_PLAYER requests by clearing the injected preview widget's preview with two
 * nulls and then reporting success. The request's content is ignored, and onError is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class PlayerRenderRemoveHandler implements MessageHandler<ActionRequest, CallbackMessage2, CallbackMessage> {

    private final PreviewWidget engine;

    @Inject
    PlayerRenderRemoveHandler(PreviewWidget engine) {
        this.engine = engine;
    }

    @Override
    public void handle(ActionRequest request, Consumer<CallbackMessage2> onSuccess, Consumer<CallbackMessage> onError) {
        engine.setPreview(
                null,
                null);
        // Success is reported only after setPreview returns, so if it throws, neither callback
        // runs.
        onSuccess.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_RENDER_PLAYER;
    }
}
