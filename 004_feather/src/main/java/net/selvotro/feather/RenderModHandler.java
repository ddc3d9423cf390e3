package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class RenderModHandler implements MessageHandler<RenderModMessage, CallbackMessage, CallbackMessage> {

    private final HudRenderer service;

    @Inject
    RenderModHandler(HudRenderer service) {
        this.service = service;
    }

    @Override
    public void handle(RenderModMessage message, Consumer<CallbackMessage> onSuccess, Consumer<CallbackMessage> onError) {
        // Success is always reported after setTarget, and onError is never called. If setTarget
        // throws, neither callback runs.
        this.service.setTarget(message);
        onSuccess.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENDER_MOD;
    }

}
