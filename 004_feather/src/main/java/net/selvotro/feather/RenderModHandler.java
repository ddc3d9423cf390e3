package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenderModHandler implements MessageHandler<RenderModAction, CallbackMessage, CallbackMessage> {

    private final HudRenderer service;

    @Inject
    RenderModHandler(HudRenderer service) {
        this.service = service;
    }

    @Override
    public void handle(RenderModAction message, Consumer<CallbackMessage> onSuccess, Consumer<CallbackMessage> onError) {
        // Success is always reported after setPreviewTarget, and onError is never called. If it
        // throws, neither callback runs.
        this.service.setPreviewTarget(message);
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_MOD;
    }

}
