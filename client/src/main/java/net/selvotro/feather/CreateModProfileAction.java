/*
 * Handles CREATE_MOD_PROFILE messages by asking the injected module manager to create the profile
 * the message carries. The task that call returns is handed, with the caller's success and failure
 * consumers, to FlowDataTasks.bindVoidResult.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles CREATE_MOD_PROFILE messages by binding a module manager task to the success and failure
 * consumers.
 */
@Singleton
public class CreateModProfileAction implements MessageHandler<CreateModProfileMessage, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modData;

    @Inject
    CreateModProfileAction(ModuleManager modsData) {
        this.modData = modsData;
    }

    @Override
    public void handle(CreateModProfileMessage message, Consumer<CallbackMessage2> success,
            Consumer<CallbackMessage> failure) {
        // The message's profile goes straight to createProfile, and the returned task is passed on
        // to bindVoidResult.
        FlowDataTasks.bindVoidResult(this.modData.createProfile(message.getProfile()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CREATE_MOD_PROFILE;
    }
}
