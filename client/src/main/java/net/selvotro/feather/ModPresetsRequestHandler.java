/*
 * Handles SKIP_MODULE_PRESETS messages by passing the message's preset types to
 * ModuleManager.applyPresetTypes. The outcome of the returned task is bound to the success and
 * error callbacks. The handler is a singleton built by injection with the ModuleManager.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModPresetsRequestHandler implements MessageHandler<SkipModulePresets, CallbackMessage2, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    ModPresetsRequestHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void send(SkipModulePresets message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> error) {
        // bindVoidResult routes the task's outcome into exactly one of the two callbacks.
        FlowDataTasks.bindVoidResult(this.modsData.applyPresetTypes(message.getTypes()), success, error);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SKIP_MODULE_PRESETS;
    }
}
