/*
 * Takes a remove-whitelist message, asks the injected proxy module to remove the message's player
 * UUID from the whitelist, then reports success through the callback; getMessageType pairs it with
 * REMOVE_WHITELIST messages.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;

public class RemoveWhitelistHandler implements MessageHandler<RemoveWhitelistEntry, CallbackMessage2, CallbackMessage> {

    /**
     * Set once by the injected constructor and used for every removal.
     */
    private final ProxyModule proxyModule;

    @Inject
    RemoveWhitelistHandler(ProxyModule proxyModule) {
        this.proxyModule = proxyModule;
    }

    @Override
    public void handle(RemoveWhitelistEntry message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // Success is sent only after removal returns. An exception leaves handle without calling
        // either callback.
        this.proxyModule.removeFromWhitelist(message.getPlayerUuid());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.REMOVE_WHITELIST;
    }
}
