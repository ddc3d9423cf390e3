/*
 * Handles UPDATE_MOD_SETTINGS messages by passing the packet's mod, enabled flag, favorite flag
 * and settings to the injected ModuleManager. It then reports the task's outcome through the
 * success or failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateModSettingsHandler implements MessageHandler<UpdateModPacket, CallbackMessage2, CallbackMessage> {
    private final ModuleManager modsData;

    @Inject
    UpdateModSettingsHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }


    @Override
    public void send(UpdateModPacket message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // send returns nothing; the update's outcome reaches the caller only through these
        // callbacks.
        FlowDataTasks.bindVoidResult(this.modsData.updateModSettings(message.getMod(), message.getEnabled(), message.getFavorite(), message.getSettings()), success, failure);
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.UPDATE_MOD_SETTINGS;
    }
}
