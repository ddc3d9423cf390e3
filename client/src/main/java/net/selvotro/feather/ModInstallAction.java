/*
 * Handles CLICK_MOD_BUTTON messages by asking the injected ModuleManager to set the slug for the
 * message's mod type, handing that call's result and both callbacks to FlowDataTasks.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModInstallAction implements MessageHandler<ModReference, CallbackMessage2, CallbackMessage> {

  private final ModuleManager modsData;

  @Inject
  ModInstallAction(ModuleManager modsData) {
    this.modsData = modsData;
  }

  @Override
  public void handle(
      ModReference message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
    // Neither consumer is called directly here; bindVoidResult is their only receiver.
    FlowDataTasks.bindVoidResult(
        this.modsData.setModuleSlug(message.getModType(), message.getSlug()), success, failure);
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.CLICK_MOD_BUTTON;
  }
}
