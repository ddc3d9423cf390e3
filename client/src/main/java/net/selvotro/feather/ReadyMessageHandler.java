/*
 * Handles READY_FOR_MESSAGES messages by calling ready() on the current value of
 * ReadyListener.listeners; it ignores the incoming state and both callbacks.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ReadyMessageHandler implements MessageHandler<ReadyForMessagesState, CallbackMessage2, CallbackMessage> {

    @Inject
    ReadyMessageHandler() {

    }

    @Override
    public void send(ReadyForMessagesState message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        ReadyListener.listeners.getValue().ready();
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.READY_FOR_MESSAGES;
    }
}
