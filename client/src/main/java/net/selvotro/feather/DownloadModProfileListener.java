/*
 * Answers DOWNLOAD_MOD_PROFILE messages by importing the profile given by the message's code and
 * profile through ModuleManager, then saving through UiActions, and reporting the outcome of that
 * chain to the success or failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class DownloadModProfileListener implements MessageHandler<ModProfileRequest, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;
    private final UiActions moduleDispatcher;

    @Inject
    DownloadModProfileListener(
            ModuleManager modsData,
            UiActions moduleDispatcher
    ) {
        this.modsData = modsData;
        this.moduleDispatcher = moduleDispatcher;
    }

    @Override
    public void handle(ModProfileRequest message,
                       Consumer<CallbackMessage2> success,
                       Consumer<CallbackMessage> failure) {
        // save is chained with thenRun so it runs after the import stage completes; the combined
        // stage, not the import alone, is what bindVoidResult reports.
        FlowDataTasks.bindVoidResult(
                modsData.importProfile(
                        message.getCode(),
                        message.getProfile()
                ).thenRun(moduleDispatcher::save),
                success,
                failure
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.DOWNLOAD_MOD_PROFILE;
    }
}
