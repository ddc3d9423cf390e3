/*
 * Handles JOIN_SERVER messages. It passes the message's address to
 * FavoriteServerManager.connectTo, then sends a "success" callback.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;

@Singleton
public class JoinServerHandler implements MessageHandler<JoinServerAction, CallbackMessage2, CallbackMessage> {

    private final FavoriteServerManager favoriteServers;
    private final class_310 minecraft;

    @Inject
    JoinServerHandler(FavoriteServerManager favoriteServersHandler, class_310 minecraft) {
        this.favoriteServers = favoriteServersHandler;
        this.minecraft = minecraft;
    }


    @Override
    public void handle(JoinServerAction message, Consumer<CallbackMessage2> success, Consumer<CallbackMessage> failure) throws Exception {
        this.favoriteServers.connectTo(message.getAddress());
        success.accept(new CallbackMessage2("success"));
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.JOIN_SERVER;
    }
}
