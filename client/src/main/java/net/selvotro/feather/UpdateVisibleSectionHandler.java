/*
 * Connects one message type to ModuleManager: the injected manager is its only state, and each
 * send call starts a setProfileVisible task whose outcome is routed to the caller's consumers.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles UPDATE_VISIBLE_SECTION by setting the slug's profile visibility to val(). The task and
 * both callbacks are handed to FlowDataTasks.bindVoidResult.
 */
@Singleton
public class UpdateVisibleSectionHandler implements MessageHandler<UpdateVisibleSectionAction, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    UpdateVisibleSectionHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void send(UpdateVisibleSectionAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // send returns no value itself; whichever callback runs is decided by bindVoidResult from
        // the task that setProfileVisible returns.
        FlowDataTasks.bindVoidResult(
                this.modsData.setProfileVisible(message.getSlug(), message.val()),
                success,
                failure
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_VISIBLE_SECTION;
    }
}
