/*
 * Handles status-change messages by passing the requested online status to the injected
 * ChatServerModule and then answering the sender with a "success" reply on the out consumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class ChangeStatusHandler implements MessageHandler<
    StatusMessage,
    CallbackMessage2,
    CallbackMessage
> {

    @NotNull
    private final ChatServerModule chatServerModule;

    @Inject
    ChangeStatusHandler(@NotNull ChatServerModule chatServerModule) {
        this.chatServerModule = chatServerModule;
    }

    @Override
    public void handle(StatusMessage in, Consumer<CallbackMessage2> out, Consumer<CallbackMessage> callback) {
        // An OFFLINE request leaves the module's status unchanged but still gets the same success
        // reply below.
        if (in.getStatus() != OnlineStatus.OFFLINE) {
            this.chatServerModule.setStatus(in.getStatus());
        }
        out.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CHANGE_STATUS_STATE;
    }

}
