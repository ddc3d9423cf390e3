/*
 * Handles a join-server message by looking up a saved favourite with the message's address, or
 * building a new class_642 from that address when none matches. It then passes the entry and its
 * parsed address to class_412.method_36877 with the client's field_1755, and reports a "success"
 * CallbackMessage.
 */
package net.selvotro.feather;

import java.util.function.Consumer;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_639;
import net.minecraft.class_642;

@Singleton
public class JoinServerHandler implements MessageHandler<JoinServerMessage, CallbackMessage, MessagePayload> {
    private final FavoriteServerManager serverDirectory;
    private final class_310 client;

    @Inject
    JoinServerHandler(
        FavoriteServerManager serverDirectory,
        class_310 client
    ) {
        this.serverDirectory = serverDirectory;
        this.client = client;
    }

    @Override
    public void handle(
        JoinServerMessage message,
        Consumer<CallbackMessage> successConsumer,
        Consumer<MessagePayload> errorConsumer
    ) {
        class_642 server = this.serverDirectory.findServerByAddress(message.getAddress());
        if (server == null) {
            // The address serves as both name and address of the new entry.
            server = new class_642(message.getAddress(), message.getAddress(), class_642.class_8678.field_45611);
            server.method_2995(class_642.class_643.field_3768);
        }
        class_412.method_36877(
            this.client.field_1755,
            this.client,
            class_639.method_2950(server.field_3761),
            server,
            false,
            null
        );
        // Success is reported as soon as method_36877 returns; errorConsumer is never called.
        successConsumer.accept(
            new CallbackMessage("success")
        );
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.JOIN_SERVER;
    }
}
