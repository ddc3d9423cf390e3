package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenderModHandler implements MessageHandler<RenderModPreview, CallbackMessage, CallbackMessage> {

    private final SceneHudRenderer service;

    @Inject
    RenderModHandler(SceneHudRenderer service) {
        this.service = service;
    }

    @Override
    public void handle(RenderModPreview message, Consumer<CallbackMessage> onSuccess, Consumer<CallbackMessage> onError) {
        // Success is always reported after setRenderMod, and onError is never called. If it
        // throws, neither callback runs.
        this.service.setRenderMod(message);
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_MOD;
    }

}
