/*
 * Forwards an add-whitelist request to the injected proxy for the player named in the message,
 * then replies with a fixed "success" callback message; the handler keeps no state besides the
 * proxy.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

/**
 * Handles ADD_WHITELIST. An exception from addToWhitelist propagates before success is sent, and
 * failure is never called here.
 */
@Singleton
public class AddWhitelistHandler implements MessageHandler<AddWhitelistAction, CallbackMessage2, CallbackMessage> {

  /**
   * The only dependency, set once by the injected constructor and shared by every message this
   * singleton handles.
   */
  private final ProxyModule whitelistProxy;

  @Inject
  AddWhitelistHandler(ProxyModule proxyModule) {
    whitelistProxy = proxyModule;
  }

  @Override
  public void handle(AddWhitelistAction message, Consumer<CallbackMessage2> success,
      Consumer<CallbackMessage> failure) throws Exception {
    whitelistProxy.addToWhitelist(message.getPlayer());
    success.accept(new CallbackMessage2("success"));
  }

  @Override
  public MessageType getMessageType() {
    // The handler is bound to ADD_WHITELIST messages.
    return MessageType.ADD_WHITELIST;
  }
}
