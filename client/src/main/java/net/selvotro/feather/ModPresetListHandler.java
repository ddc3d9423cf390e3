package net.selvotro.feather;

import java.util.function.Consumer;
import java.util.function.Function;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles LIST_MODULE_PRESETS messages by answering with the presets and current selection of the
 * requested slots.
 */
@Singleton
public class ModPresetListHandler implements MessageHandler<ListModulePresets, ListModulePresetsResponse, CallbackMessage> {

    private final ModuleManager modsData;

    @Inject
    ModPresetListHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(ListModulePresets message, Consumer<ListModulePresetsResponse> success, Consumer<CallbackMessage> failure) {
        // The same lookup as ModulePresetScreen.loadPresets; a failure completes only the failure
        // callback.
        FlowDataTasks.bindResult(FlowDataTasks.runNow(() -> this.modsData.getPresetSelection(message.getTypes())), success, Function.identity(), failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.LIST_MODULE_PRESETS;
    }
}
