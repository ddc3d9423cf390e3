/*
 * Handles DELETE_MOD_PROFILE messages: the injected ModuleManager resets the profile named in the
 * request, and FlowDataTasks.bindVoidResult routes the outcome of that task to the success or
 * failure consumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DeleteModProfileHandler implements MessageHandler<DeleteModProfileRequest, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    DeleteModProfileHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(DeleteModProfileRequest message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        FlowDataTasks.bindVoidResult(modsData.resetProfile(message.getProfile()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DELETE_MOD_PROFILE;
    }
}
