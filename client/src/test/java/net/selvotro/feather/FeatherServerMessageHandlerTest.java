package net.selvotro.feather;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_310;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Server messages on the "feather:client" channel, from the channel announcement through the handshake gate to a
 * message's handling, delivered the way the networking layer hands payloads to the registered receiver.
 */
class FeatherServerMessageHandlerTest {

    private static final UUID WORLD = UUID.randomUUID();

    private static final WaypointCache waypoints = new WaypointCache();

    /** The program registers the channels once; each test starts from the channel's announcement. */
    @BeforeAll
    static void registerChannels() {
        class_310 client = new class_310();
        new WishMod(null, new TaskScheduler(client), null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
        ModuleRegistry2 noModules = new ModuleRegistry2() {
            public void register(ModuleType moduleType, ModBase<?> modBase) {
            }

            public ModBase<?> get(ModuleType moduleType) {
                return null;
            }

            public <T extends ModBase<?>> T getInstance(Class<T> cls) {
                return null;
            }

            public java.util.Collection<ModBase<?>> getAll() {
                return List.of();
            }
        };
        new FeatherServerMessageHandler(client, noModules, () -> null, null, null, waypoints, null).registerChannels();
    }

    @BeforeEach
    void announceChannel() {
        waypoints.clear();
        ChannelRegisterEvents.CHANNEL_REGISTER_EVENT.invoker().onChannelRegister(Set.of("feather:client"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void receive(byte[] data) throws Exception {
        Field receivers = ClientPlayNetworking.class.getDeclaredField("RECEIVERS");
        receivers.setAccessible(true);
        var type = FeatherNetworking.FeatherPayload.identifier("feather:client");
        var handler = (ClientPlayNetworking.PlayPayloadHandler) ((Map<?, ?>) receivers.get(null)).get(type);
        handler.receive(new FeatherNetworking.FeatherPayload(type, data), null);
    }

    private static byte[] handshake() {
        return new SimpleMessageBuffer().writeVarInt(0).toByteArray();
    }

    private static byte[] worldChange() {
        return new SimpleMessageBuffer().writeVarInt(11).writeUUID(WORLD).toByteArray();
    }

    private static byte[] waypointCreate() {
        return new SimpleMessageBuffer().writeVarInt(9).writeUUID(UUID.randomUUID()).writeUUID(WORLD)
                .writeInt(1).writeInt(64).writeInt(-3).writeInt(0xFFFF0000).writeBoolean(false)
                .writeBoolean(true).writeString("spawn").writeBoolean(false).toByteArray();
    }

    @Test
    void messagesAfterTheHandshakeAreHandled() throws Exception {
        receive(handshake());
        receive(worldChange());
        receive(waypointCreate());

        assertTrue(waypoints.hasVisibleWaypoints());
    }

    @Test
    void aConnectionThatDoesNotOpenWithTheHandshakeIsRejected() throws Exception {
        receive(worldChange());
        receive(handshake());
        receive(worldChange());
        receive(waypointCreate());

        assertFalse(waypoints.hasVisibleWaypoints());
    }
}
