/*
 * A singleton handler for SET_FEATHER_FRIENDS messages. It passes the payload's friends to the
 * injected ProxyModule, then reports success with a "success" callback message.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class SetFriendsHandler implements MessageHandler<FriendsPayload, CallbackMessage2, CallbackMessage> {

    private final ProxyModule proxyModule;

    @Inject
    SetFriendsHandler(ProxyModule proxyModule) {
        this.proxyModule = proxyModule;
    }

    @Override
    public void handle(FriendsPayload message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        proxyModule.setFeatherFriends(message.getFriends());
        // Success is sent only after setFeatherFriends returns; an exception from it propagates
        // out of handle, and failure is never called here.
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.SET_FEATHER_FRIENDS;
    }
}
