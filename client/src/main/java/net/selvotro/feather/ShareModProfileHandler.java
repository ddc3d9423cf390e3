/*
 * Handles SHARE_MOD_PROFILE messages. It asks ModuleManager to export the requested profile, then
 * hands that result, with the success and failure callbacks, to FlowDataTasks.bindVoidResult.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ShareModProfileHandler implements MessageHandler<ShareProfileRequest, CallbackMessage2, CallbackMessage> {
    private final ModuleManager modsData;

    @Inject
    ShareModProfileHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(ShareProfileRequest message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        FlowDataTasks.bindVoidResult(
                this.modsData.exportProfile(message.getProfile()),
                success, failure
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SHARE_MOD_PROFILE;
    }
}
