/*
 * Handles a CHANGE_STATUS_STATE request by passing the requested status to StatusService, then
 * always replies with a success message.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.com.google.inject.Inject;

import org.jetbrains.annotations.NotNull;

public class StatusChangeHandler implements MessageHandler<ChangeStatusRequest, CallbackMessage2, CallbackMessage> {

    @NotNull
    private final StatusService statusService;

    @Inject
    StatusChangeHandler(@NotNull StatusService statusService) {
        this.statusService = statusService;
    }

    @Override
    public void handle(ChangeStatusRequest message, Consumer<CallbackMessage2> successConsumer, Consumer<CallbackMessage> errorConsumer) {
        // An OFFLINE request leaves the status unchanged, but it is still acknowledged with the
        // same success reply, so the sender cannot tell it apart from an applied change.
        if (message.getStatus() != PresenceStatus.OFFLINE) {
            this.statusService.setStatus(message.getStatus());
        }

        successConsumer.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CHANGE_STATUS_STATE;
    }

}
