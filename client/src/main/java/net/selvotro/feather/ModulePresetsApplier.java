/*
 * Handles the message that applies module presets by passing the message's preset ids to the
 * injected ModuleManager and reporting the outcome through the success or failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles APPLY_MODULE_PRESETS messages by applying the given preset ids to ModuleManager.
 */
@Singleton
public class ModulePresetsApplier implements MessageHandler<ApplyPresetsAction, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    ModulePresetsApplier(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(ApplyPresetsAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // bindVoidResult ties the callbacks to the result of applyPresets, so this method returns
        // before the presets finish applying.
        FlowDataTasks.bindVoidResult(this.modsData.applyPresets(message.getIds()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.APPLY_MODULE_PRESETS;
    }
}
