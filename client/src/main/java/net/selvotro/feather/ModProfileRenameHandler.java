/*
 * Singleton handler for RENAME_MOD_PROFILE messages: send passes the request's profile and new
 * name to ModuleManager.renameProfile and lets FlowDataTasks.bindVoidResult route the outcome to
 * the success or failure consumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModProfileRenameHandler
implements MessageHandler<RenameProfileRequest, CallbackMessage2, CallbackMessage> {
    private final ModuleManager modsData;

    @Inject
    ModProfileRenameHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void send(RenameProfileRequest message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        FlowDataTasks.bindVoidResult(this.modsData.renameProfile(message.getProfile(), message.getNewName()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.RENAME_MOD_PROFILE;
    }
}
