package net.selvotro.feather.serverapi.messaging;

import java.util.List;

import net.selvotro.feather.serverapi.messaging.messages.server.C2SClientHello;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SEnabledMods;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUILoadError;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUIRequest;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUIStateChange;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SHandshake;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SRequestServerBackground;

/**
 * Turns a message into one whole payload: its var-int id, then its fields. Messages of another
 * direction are refused.
 */
public final class MessageEncoder {
    /**
     * Messages to the server; the id of each is its index here.
     */
    public static final MessageEncoder SERVER_BOUND = new MessageEncoder(List.of(
            C2SHandshake.class,                // 0
            C2SClientHello.class,              // 1
            C2SEnabledMods.class,              // 2
            C2SRequestServerBackground.class,  // 3
            C2SFUIStateChange.class,           // 4
            C2SFUILoadError.class,             // 5
            C2SFUIRequest.class                // 6
    ));

    private final List<Class<?>> types;

    private MessageEncoder(List<Class<?>> types) {
        this.types = types;
    }

    public byte[] encode(Message<?> message) {
        int id = this.types.indexOf(message.getClass());
        if (id < 0) {
            throw new IllegalArgumentException(message.getClass().getSimpleName() + " is not sent this way");
        }

        SimpleMessageBuffer buffer = new SimpleMessageBuffer();
        buffer.writeVarInt(id);
        message.write(buffer);
        return buffer.toByteArray();
    }
}
