/*
 * Singleton handler for SELECT_MOD_PROFILE messages. It passes the message's profile to
 * ModuleManager.activateProfile, and FlowDataTasks.bindVoidResult wires the returned result to the
 * success and failure consumers.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class ModProfileSelectAction implements MessageHandler<SelectProfileAction, CallbackMessage2, CallbackMessage> {

  private final ModuleManager modsData;

  @Inject
  ModProfileSelectAction(ModuleManager modsData) {
    this.modsData = modsData;
  }

  @Override
  public void handle(SelectProfileAction message, Consumer<CallbackMessage2> success,
      Consumer<CallbackMessage> failure) {
    FlowDataTasks.bindVoidResult(modsData.activateProfile(message.getProfile()), success,
        failure);
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.SELECT_MOD_PROFILE;
  }
}
