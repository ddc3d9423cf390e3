package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles REMOVE_RENDER_MOD by clearing the HUD render mod.
 */
@Singleton
public class RemoveRenderModHandler implements MessageHandler<RemoveRenderModMessage, CallbackMessage2, CallbackMessage> {

    private final SceneHudRenderer hudRenderer;

    /**
     * Creates a new remove render mod handler.
     */
    @Inject
    RemoveRenderModHandler(SceneHudRenderer hudRenderer) {
        this.hudRenderer = hudRenderer;
    }

    /**
     * Handles the given message by clearing the render mod.
     *
     * @param message   The message to handle.
     * @param success   The callback that receives the success response.
     * @param failure   The callback that receives a failure response.
     * @throws Exception If an error occurs while handling the message.
     */
    @Override
    public void send(RemoveRenderModMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // Passing null clears the current render mod. The handler always reports success and never
        // calls the failure callback.
        hudRenderer.setRenderMod(null);
        success.accept(new CallbackMessage2("success"));
    }

    /**
     * Returns the message type.
     *
     * @return The message type.
     */
    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_RENDER_MOD;
    }
}
