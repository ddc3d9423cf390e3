/*
 * Handles the clone-mod-profile message. It passes the source and new profile names to
 * ModuleManager.cloneProfile, and FlowDataTasks.bindVoidResult routes the outcome of that task to
 * either the success or the failure consumer. getMessageType ties this handler to
 * CLONE_MOD_PROFILE.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class CloneModProfileHandler implements MessageHandler<ProfileCloneAction, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    CloneModProfileHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void send(ProfileCloneAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        FlowDataTasks.bindVoidResult(
                this.modsData.cloneProfile(message.getProfileName(), message.getNewName()),
                success,
                failure
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.CLONE_MOD_PROFILE;
    }
}
