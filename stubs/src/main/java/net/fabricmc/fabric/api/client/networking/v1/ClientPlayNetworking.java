// Stand-in for the Fabric API's ClientPlayNetworking: keeps the receivers registered for each payload type and hands
// them what the server sends, decoded as the game's network does. There is no network here: a payload sent goes to the
// host's stand-in server, which prints it.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_419;
import net.minecraft.class_442;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False, and nothing changes, when the type already has a receiver. */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static Set<class_2960> getGlobalReceivers() {
        return RECEIVERS.keySet().stream().map(class_8710.class_9154::comp_2242).collect(Collectors.toSet());
    }

    /**
     * A payload the server sent on a channel, as the game's network hands it on: decoded with the codec its type was
     * registered with and given to the type's receiver; one its codec refuses disconnects the client. False when the
     * channel has no receiver.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean receive(class_2960 channel, byte[] data) {
        class_8710.class_9154<?> type = new class_8710.class_9154<>(channel);
        PlayPayloadHandler handler = RECEIVERS.get(type);
        class_9139 codec = PayloadTypeRegistry.playS2C().get(type);
        if (handler == null || codec == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        class_8710 payload;
        try {
            payload = (class_8710) codec.decode(new class_9129(Unpooled.wrappedBuffer(data)));
        } catch (RuntimeException e) {
            // As the game's network: a packet its codec refuses disconnects from the server with the error.
            client.method_76795(new class_419(new class_442(), class_2561.method_43471("disconnect.lost"),
                    class_2561.method_43469("disconnect.genericReason", "Internal Exception: " + e)), false);
            return true;
        }
        handler.receive(payload, () -> client);
        return true;
    }

    /** Encoded with the codec its type was registered with for sending, to the server: the host's, which prints it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void send(class_8710 payload) {
        class_9139 codec = PayloadTypeRegistry.playC2S().get(payload.method_56479());
        if (codec == null || !canSend(payload.method_56479())) {
            return;
        }
        class_9129 out = new class_9129(Unpooled.buffer());
        codec.encode(out, payload);
        System.out.println("[host] server received payload " + payload.method_56479() + " " + ByteBufUtil.hexDump(out));
    }

    /** True while the client has a play connection and the type was registered for sending. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        class_310 client = class_310.method_1551();
        return client != null && client.method_1562() != null && PayloadTypeRegistry.playC2S().get(type) != null;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();
    }
}
