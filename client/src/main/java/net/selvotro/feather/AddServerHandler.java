/*
 * Handles an add-server message by getting the ServerListManager from its provider at call time,
 * adding the message's name and address to it, then sending a CallbackMessage2 with "success" to
 * the success consumer.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;

@Singleton
public class AddServerHandler implements MessageHandler<AddServerAction, CallbackMessage2,CallbackMessage> {
    private final Provider<ServerListManager> stackProvider;

    @Inject
    AddServerHandler(Provider<ServerListManager> featherServerlistStack)  {
        this.stackProvider = featherServerlistStack;
    }

    @Override
    public void handle(AddServerAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        // The failure consumer is not used; if addServer throws, handle throws and success is
        // never reported.
        this.stackProvider.get().addServer(message.getName(), message.getAddress());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.ADD_SERVER_TO_LIST;
    }
}
