package net.selvotro.feather;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import net.selvotro.feather.serverapi.messaging.ClientMessageHandler;
import net.selvotro.feather.serverapi.messaging.Message;
import net.selvotro.feather.serverapi.messaging.MessageDecoder;
import net.selvotro.feather.serverapi.messaging.MessageDefragmenter;
import net.selvotro.feather.serverapi.messaging.MessageEncoder;
import net.selvotro.feather.serverapi.messaging.SimpleMessageBuffer;
import net.selvotro.feather.serverapi.messaging.domain.FeatherMod;
import net.selvotro.feather.serverapi.messaging.domain.Platform;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CClearDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CCreateFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CDestroyFUI;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIMessage;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CFUIResponse;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CGetEnabledMods;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CHandshake;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CMissPenaltyState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CModsAction;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CServerBackground;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetDiscordActivity;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CSetFUIState;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointCreate;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWaypointDestroy;
import net.selvotro.feather.serverapi.messaging.messages.client.S2CWorldChange;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SClientHello;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SEnabledMods;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUILoadError;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUIRequest;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SFUIStateChange;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SHandshake;
import net.selvotro.feather.serverapi.messaging.messages.server.C2SRequestServerBackground;
import net.selvotro.vendor.com.google.common.hash.HashCode;
import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_310;
import net.minecraft.class_642;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Single instance that holds the handshake state and any fragment reassembly in progress in plain
 * fields, with no locking.
 */
@Singleton
public class FeatherServerMessageHandler implements ClientMessageHandler {
    @NotNull private final class_310 minecraft;
    @NotNull private final ModuleRegistry2 modRegistry;
    @NotNull private final Provider<OverlayManager> fuiManager; // Lazy.
    @NotNull private final ModuleManager3 modStateManager;
    @NotNull private final ServerlistMetadataHandler serverBackgroundManager;
    @NotNull private final WaypointCache waypointManager;
    @NotNull private final DiscordPresence discordManager;

    /**
     * Null means no fragmented message is in progress. The next fragment creates it, and later
     * fragments feed it until it reports a complete message.
     */
    private MessageDefragmenter defragmenter = null;
    /**
     * Null until the server announces the "feather:client" channel. send() drops everything unless
     * this is ACCEPTED.
     */
    private ConnectionState connectionState;

    @Inject
    FeatherServerMessageHandler(
            @NotNull class_310 minecraft,
            @NotNull ModuleRegistry2 modRegistry,
            @NotNull Provider<OverlayManager> fuiManager,
            @NotNull ModuleManager3 modStateManager,
            @NotNull ServerlistMetadataHandler serverBackgroundManager,
            @NotNull WaypointCache waypointManager,
            @NotNull DiscordPresence discordManager
    ) {
        this.minecraft = minecraft;
        this.modRegistry = modRegistry;
        this.fuiManager = fuiManager;
        this.modStateManager = modStateManager;
        this.serverBackgroundManager = serverBackgroundManager;
        this.waypointManager = waypointManager;
        this.discordManager = discordManager;
    }

    /**
     * Registers receivers for whole messages and for fragments. The handshake only starts when the
     * server announces "feather:client", and each announcement resets the state to
     * EXPECTING_HANDSHAKE.
     */
    public void registerChannels() {
        FeatherNetworking.registerReceiver("feather:client", this::handleBytes);
        FeatherNetworking.registerReceiver("feather:client/frag", this::onFragment);

        ChannelRegisterEvents.CHANNEL_REGISTER_EVENT.register(channels -> {
            if (!channels.contains("feather:client")) return;

            connectionState = ConnectionState.EXPECTING_HANDSHAKE;

            WishMod.getScheduler().scheduleDelayed(() -> {
                C2SHandshake handshake = new C2SHandshake();
                FeatherNetworking.send("feather:client", MessageEncoder.SERVER_BOUND.encode(handshake));
            }, 1L);
        });
    }

    /**
     * Any decode failure, whether unknown or malformed data, becomes null, so callers treat it as
     * "no message".
     */
    @Nullable
    private static Message<ClientMessageHandler> decodeClientMessage(byte[] data) {
        try {
            return MessageDecoder.CLIENT_BOUND.decode(data);
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Handshake gate. Once REJECTED, every payload is dropped until the channel is announced
     * again. While EXPECTING_HANDSHAKE, the first payload must decode to S2CHandshake. Anything
     * else, including undecodable bytes, rejects the connection. The accepted handshake itself is
     * not dispatched.
     */
    private void handleBytes(byte[] data) {
        if (this.connectionState == ConnectionState.REJECTED)
            return;

        if (this.connectionState == ConnectionState.EXPECTING_HANDSHAKE) {
            Message<ClientMessageHandler> message = decodeClientMessage(data);
            if (!(message instanceof S2CHandshake)) {
                this.connectionState = ConnectionState.REJECTED;
                return;
            }

            // Set before the hello goes out, so that server replies to it are answered through
            // send() rather than dropped.
            this.connectionState = ConnectionState.ACCEPTED;
            sendClientHello();
            return;
        }

        // After the handshake, undecodable payloads are dropped silently and the state is left
        // unchanged.
        Message<ClientMessageHandler> message = decodeClientMessage(data);
        if (message == null) {
            return;
        }

        // Handle on main thread
        minecraft.method_20493(() -> message.handle(this));
    }

    /**
     * The first fragment only sets up the defragmenter. When decode later returns true, the field
     * is cleared before dispatch so the next fragment starts a new message. The assembled bytes
     * then pass through handleBytes and its handshake checks. A fragment that throws is ignored
     * and leaves any partial message in place.
     */
    private void onFragment(byte[] data) {
        try {
            SimpleMessageBuffer buf = SimpleMessageBuffer.of(data);
            if (this.defragmenter == null) {
                this.defragmenter = new MessageDefragmenter(buf);
            } else {
                boolean decoded = this.defragmenter.decode(buf);

                if (decoded) {
                    MessageDefragmenter def = this.defragmenter;
                    this.defragmenter = null;

                    handleBytes(def.getBuffer());
                }
            }
        } catch (Exception ignored) {}
    }

    private void sendClientHello() {
        C2SClientHello hello = new C2SClientHello(Platform.FABRIC, getEnabledMods());

        FeatherNetworking.send("feather:client", MessageEncoder.SERVER_BOUND.encode(hello));
    }

    public void sendFuiCreated(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.CREATED);
    }

    public void sendFuiLoadError(String frame, String error) {
        send(new C2SFUILoadError(frame, error));
    }

    public void sendFuiDestroyed(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.DESTROYED);
    }

    public void sendFuiVisible(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.VISIBLE);
    }

    public void sendFuiInvisible(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.INVISIBLE);
    }

    public void sendFuiFocusGained(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.FOCUS_GAINED);
    }

    public void sendFuiFocusLost(String frame) {
        sendFuiState(frame, C2SFUIStateChange.StateType.FOCUS_LOST);
    }

    private void sendFuiState(String frame, C2SFUIStateChange.StateType state) {
        send(new C2SFUIStateChange(frame, state));
    }

    public void sendFuiRequest(int id, String frame, String channel, String payload) {
        send(new C2SFUIRequest(id, frame, channel, payload));
    }

    public void send(Message<?> message) {
        // Messages are dropped when method_1562 returns null or before the handshake is accepted.
        // Nothing is queued for later.
        if (minecraft.method_1562() == null) return;
        if (connectionState != ConnectionState.ACCEPTED) return;

        FeatherNetworking.send("feather:client", MessageEncoder.SERVER_BOUND.encode(message));
    }

    public void handle(S2CCreateFUI fui) {
        fuiManager.get().openFrame(fui.getFrame(), fui.getUrl());
    }

    public void handle(S2CDestroyFUI fui) {
        fuiManager.get().close();
    }

    /**
     * Actions other than FOCUS and VISIBILITY are ignored.
     */
    public void handle(S2CSetFUIState state) {
        switch (state.getAction()) {
            case FOCUS:
                fuiManager.get().setFrameFocus(state.getFrame(), state.isState());
                break;
            case VISIBILITY:
                fuiManager.get().setFrameVisible(state.getFrame(), state.isState());
                break;
        }
    }

    public void handle(S2CFUIMessage fui) {
        fuiManager.get().postMessage(fui.getFrame(), fui.getPayload());
    }

    public void handle(S2CFUIResponse fui) {
        fuiManager.get().onRpcResponse(fui.getId(), fui.isFound(), fui.getPayload());
    }

    /**
     * The request id is echoed back with the list.
     */
    public void handle(S2CGetEnabledMods mods) {
        send(new C2SEnabledMods(mods.getId(), getEnabledMods()));
    }

    /**
     * Actions other than the four listed are ignored. Names that match no module are dropped by
     * toModIds.
     */
    public void handle(S2CModsAction action) {
        switch (action.getAction()) {
            case ENABLE:
                modStateManager.areAllEnabled(toModIds(action.getMods()));
                break;
            case DISABLE:
                modStateManager.isAnyEnabled(toModIds(action.getMods()));
                break;
            case BLOCK:
                modStateManager.enable(toModIds(action.getMods()));
                break;
            case UNBLOCK:
                modStateManager.disable(toModIds(action.getMods()));
                break;
        }
    }

    /**
     * Empty when method_1558 returns null. Otherwise its field_3761 is parsed.
     */
    private Optional<ServerAddress> getCurrentServer() {
        class_642 serverInfo = minecraft.method_1558();
        return Optional.ofNullable(serverInfo != null ? ServerAddress.of(serverInfo.field_3761) : null);
    }

    /**
     * Both actions run on the settings executor and do nothing when there is no current server.
     * For HASH, the bytes become lowercase hex, so {0x0a, 0xff} gives "0aff". The full background
     * is requested only when no stored banner for this server has that hash.
     */
    public void handle(S2CServerBackground background) {
        byte[] data = background.getData();

        switch (background.getAction()) {
            case HASH:
                WishMod.getScheduler().execute(() ->
                        getCurrentServer().ifPresent(server -> {
                            String hashString = HashCode.fromBytes(data).toString();
                            if (!serverBackgroundManager.isCacheMatching(server, hashString)) {
                                send(new C2SRequestServerBackground());
                            }
                        })
                );
                break;
            case DATA:
                WishMod.getScheduler().execute(() ->
                        getCurrentServer().ifPresent(server -> serverBackgroundManager.writeCache(server, data))
                );
                break;
        }
    }

    public void handle(S2CWaypointCreate create) {
        waypointManager.addWaypoint(WaypointData.fromMessage(create));
    }

    public void handle(S2CWaypointDestroy destroy) {
        destroy.getIds().forEach(waypointManager::removeWaypoint);
    }

    public void handle(S2CWorldChange change) {
        waypointManager.setCurrentWorldId(change.getWorldId());
    }

    public void handle(S2CSetDiscordActivity activity) {
        discordManager.setServerActivity(activity);
    }

    public void handle(S2CClearDiscordActivity activity) {
        discordManager.clearServerActivity();
    }

    public void handle(S2CMissPenaltyState state) {
        modStateManager.setActive(state.getMissPenalty());
    }

    /**
     * Tries the name as a slug, then the name plus "1", so "x" falls back to "x1". This reverses
     * the suffix stripping in getEnabledMods. Unmatched names are dropped, and the EnumSet removes
     * duplicates.
     */
    private static Collection<ModuleType> toModIds(Collection<FeatherMod> modNames) {
        return modNames.stream()
                .map(it -> {
                    ModuleType moduleType = ModuleType.fromSlug(it.getName());
                    return moduleType != null ? moduleType : ModuleType.fromSlug(it.getName() + "1");
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toCollection(() -> EnumSet.noneOf(ModuleType.class)));
    }

    /**
     * Only enabled, non-core modules are reported.
     */
    private Collection<FeatherMod> getEnabledMods() {
        return modRegistry.getAll().stream()
                .filter(ModBase::isEnabled)
                .map(ModBase::createSnapshot)
                .filter(moduleType -> !moduleType.isCore())
                // Slugs ending in "1" are reported without that suffix
                .map(ModuleType::getSlug)
                .map(it -> it.endsWith("1")
                        ? it.substring(0, it.length() - 1)
                        : it
                )
                .map(FeatherMod::new)
                .collect(Collectors.toList());
    }

    enum ConnectionState {
        EXPECTING_HANDSHAKE,
        REJECTED,
        ACCEPTED
    }
}
