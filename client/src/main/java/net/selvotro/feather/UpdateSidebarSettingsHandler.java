/*
 * Handles sidebar settings updates by passing the message's sidebar type and settings to the
 * module manager, then leaves the reply to the result that updateModule returns.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class UpdateSidebarSettingsHandler implements MessageHandler<SidebarSettings, CallbackMessage2, CallbackMessage> {
    /**
     * The injected module manager is the only field, so the handler keeps no state between
     * messages.
     */
    private final ModuleManager modsData;

    @Inject
    UpdateSidebarSettingsHandler(ModuleManager modsData) {
        this.modsData = modsData;
    }

    @Override
    public void handle(SidebarSettings message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
        // Both callbacks go to bindVoidResult with the updateModule result. This method itself
        // calls neither.
        FlowDataTasks.bindVoidResult(this.modsData.updateModule(message.getSidebarType(), message.getSettings()), success, failure);
    }
    @Override
    public MessageType getMessageType() {
        // The handler is bound to UPDATE_SIDEBAR_SETTINGS messages.
        return MessageType.UPDATE_SIDEBAR_SETTINGS;
    }
}
