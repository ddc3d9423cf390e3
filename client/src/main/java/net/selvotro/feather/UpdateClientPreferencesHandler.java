/*
 * Handles the client preferences update message by passing its mod menu and colour picker values
 * to the preferences handler.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
public class UpdateClientPreferencesHandler implements MessageHandler<ClientPreferencesMessage, CallbackMessage2, CallbackMessage> {

  @NotNull private final ClientPreferencesHandler preferences;

  @Inject
  UpdateClientPreferencesHandler(@NotNull final ClientPreferencesHandler preferencesHandler) {
    this.preferences = preferencesHandler;
  }


  @Override
  public void send(ClientPreferencesMessage message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) {
    this.preferences.update(message.getModMenu(), message.getColorPicker());
    success.accept(new CallbackMessage2("success"));
  }

  @Override
  public MessageType getMessageType() {
    return MessageType.UPDATE_CLIENT_PREFERENCES;
  }
}
