/*
 * Saves a mod ordering that arrives as a message and answers with a fixed "success" reply;
 * errCallback is never called.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

public class SaveModOrderingHandler implements MessageHandler<ModOrderingMessage, CallbackMessage2, CallbackMessage> {

    private final ModOrdering modOrdering;

    @Inject
    SaveModOrderingHandler(final ModOrdering modOrdering) {
        this.modOrdering = modOrdering;
    }

    @Override
    public void handle(ModOrderingMessage message, Consumer<CallbackMessage2> callback, Consumer<CallbackMessage> errCallback) {
        // The message's ordering is passed straight through, and this runs synchronously on the
        // calling thread.
        this.modOrdering.updateModOrder(message.getOrdering());
        // Sent only after updateModOrder returns. An exception there reaches neither callback.
        callback.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SAVE_MOD_ORDERING;
    }
}
