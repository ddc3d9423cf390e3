/*
 * Handles the READY_FOR_MESSAGES message type by calling ready() on the shared Messaging
 * connection. The success and error consumers are never invoked.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ReadyForMessagesHandler implements MessageHandler<ReadyEvent, ActionSuccess, ErrorResponse> {

    @Inject
    ReadyForMessagesHandler() {
    }

    @Override
    public void execute(ReadyEvent readyEvent, Consumer<ActionSuccess> onSuccess, Consumer<ErrorResponse> onError) {
        Messaging.INSTANCE.getConnection().ready();
    }

    @Override
    public MessageType getType() {
        return MessageType.READY_FOR_MESSAGES;
    }
}
