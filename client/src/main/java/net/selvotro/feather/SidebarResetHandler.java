/*
 * Handles RESET_SIDEBAR_SETTINGS messages. It looks up the module for the message's sidebar type
 * and resets it through ModuleManager. The success reply carries that module's configuration, and
 * failures go to the failure callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SidebarResetHandler implements
    MessageHandler<SidebarAction, SidebarAction.SettingsCallbackAction, CallbackMessage> {

  private final ModuleManager modsData;
  private final ModuleRegistry2 moduleHolder;

  @Inject
  SidebarResetHandler(ModuleManager modsData,
      ModuleRegistry2 moduleHolder) {
    this.modsData = modsData;
    this.moduleHolder = moduleHolder;
  }

  @Override
  public void handle(SidebarAction message,
      Consumer<SidebarAction.SettingsCallbackAction> success,
      Consumer<CallbackMessage> failure) {
    ModBase<?> module = moduleHolder.get(message.getSidebarType());
    // A module with no sidebar page is left unchanged and neither callback is invoked.
    if (module.getFeatherHandler().secondaryType().translation().key().isEmpty()) {
      return;
    }

    // The mapping lambda ignores the reset state and reads module.getConfig() only when it runs,
    // not when the reset is requested.
    FlowDataTasks.bindResult(modsData.resetModule(message.getSidebarType()), success,
        state -> new SidebarAction.SettingsCallbackAction(module.getConfig()), failure);
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.RESET_SIDEBAR_SETTINGS;
  }
}
