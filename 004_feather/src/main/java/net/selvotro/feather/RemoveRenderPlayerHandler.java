/*
 * Guice singleton handling REMOVE_RENDER_PLAYER: it ignores the message contents, calls
 * showElement with null for both arguments on the injected DraggableHudElement, then replies
 * success; replyError is never used.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;
import net.selvotro.vendor.com.google.inject.Singleton;

@Singleton
public class RemoveRenderPlayerHandler implements MessageHandler<RenderPlayerAction, CallbackMessage, MessagePayload> {

    private final DraggableHudElement renderPlayerService;

    @Inject
    RemoveRenderPlayerHandler(DraggableHudElement renderPlayerService) {
        this.renderPlayerService = renderPlayerService;
    }

    @Override
    public void handle(RenderPlayerAction message, Consumer<CallbackMessage> reply, Consumer<MessagePayload> replyError) {
        this.renderPlayerService.showElement(null, null);
        reply.accept(new CallbackMessage("success"));
    }

    @Override
    public MessageType getType() {
        return MessageType.REMOVE_RENDER_PLAYER;
    }

}
