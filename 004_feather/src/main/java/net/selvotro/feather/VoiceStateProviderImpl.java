/*
 * Answers VoiceStateProvider queries from three sources: the current voice session fetched through
 * a Provider, the muted player list, and the game client's local player, world and the object
 * returned by field_1773.method_19418(). Route lookup prefers the routes enabled in the session
 * and falls back to decoding a byte array. Most methods return null when the client has no local
 * player or no route applies, rather than throwing.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.selvotro.vendor.javax.inject.Inject;
import net.selvotro.vendor.javax.inject.Provider;
import net.selvotro.vendor.javax.inject.Singleton;
import net.minecraft.class_1657;
import net.minecraft.class_310;
import net.minecraft.class_746;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Singleton
public class VoiceStateProviderImpl implements VoiceStateProvider {

    @NotNull
    private final class_310 client;

    /**
     * The session is fetched on every call and never cached, so each getter reads whatever session
     * the Provider returns at that moment.
     */
    @NotNull
    private final Provider<VoiceSession> sessionProvider;

    @NotNull
    private final MutedPlayers mutedPlayers;

    @NotNull
    private final RouteDecoder routeDecoder;

    @Inject
    VoiceStateProviderImpl(@NotNull class_310 client, @NotNull Provider<VoiceSession> sessionProvider, @NotNull RouteDecoder routeDecoder, @NotNull MutedPlayers mutedPlayers) {
        this.client = client;
        this.sessionProvider = sessionProvider;
        this.routeDecoder = routeDecoder;
        this.mutedPlayers = mutedPlayers;
    }

    @Override
    public float getVoiceVolume() {
        // The three volume getters narrow the session's stored values to float.
        return (float)this.sessionProvider.get().getState().voiceVolume;
    }

    @Override
    public float getMicVolume() {
        return (float)this.sessionProvider.get().getState().micVolume;
    }

    @Override
    public float getOutputVolume() {
        return (float)this.sessionProvider.get().getState().outputVolume;
    }

    @Override
    @NotNull
    public VoiceTypes.AudioSettings getAudioSettings() {
        return this.sessionProvider.get().getState().audioSettings.toCapnProto();
    }

    @Override
    @NotNull
    public List<UUID> getPlayerIds() {
        // Builds a new list of the UUIDs of every muted entry on each call, in the order
        // getEntries gives them.
        return this.mutedPlayers.getEntries().stream().map(MutedEntry::getUuid).collect(Collectors.toList());
    }

    @Override
    public boolean isPushToTalkOn() {
        // Any push-to-talk mode other than OFF counts as on.
        return this.sessionProvider.get().getState().pushToTalkMode != VoiceSession.State.Mode.OFF;
    }

    @Override
    public boolean isConnected() {
        return this.sessionProvider.get().isConnected();
    }

    /**
     * Returns the currently enabled routes, or else the single route decoded
     * from the given data.
     */
    @Override
    @Nullable
    public VoiceTypes.VoiceMode[] decodeRoutes(byte[] data) {
        // The data is used only when getRoutes returns null; whenever any route is enabled, the
        // bytes are ignored.
        VoiceTypes.VoiceMode[] current = this.getRoutes();
        if (current != null) {
            return current;
        }
        VoiceTypes.VoiceMode single = this.routeDecoder.decode(data);
        // A decoded route is wrapped in a one-element array; a null decode gives null, not an
        // empty array.
        return single == null ? null : new VoiceTypes.VoiceMode[]{single};
    }

    @Override
    @Nullable
    public VoiceTypes.VoiceMode[] getRoutes() {
        // While client.method_1569() is false, no routes are reported regardless of the session
        // flags.
        if (!this.client.method_1569()) {
            return null;
        }

        boolean proximity = this.sessionProvider.get().isProximityEnabled();
        boolean party = this.sessionProvider.get().isPartyEnabled();

        VoiceTypes.VoiceMode[] mode;

        // When both are enabled, PROXIMITY always comes before PARTY; neither enabled gives null.
        if (party && proximity) {
            mode = new VoiceTypes.VoiceMode[]{VoiceTypes.VoiceMode.PROXIMITY, VoiceTypes.VoiceMode.PARTY};
        } else if (proximity) {
            mode = new VoiceTypes.VoiceMode[] {VoiceTypes.VoiceMode.PROXIMITY};
        } else if (party) {
            mode = new VoiceTypes.VoiceMode[] {VoiceTypes.VoiceMode.PARTY};
        } else {
            mode = null;
        }

        return mode;
    }

    @Override
    @Nullable
    public VoiceSnapshot getListenerState() {
        // Without a local player there is nothing to report, so null is returned.
        class_746 player = this.client.field_1724;
        if (player == null) {
            return null;
        }

        Position3 position = new Position3((float) player.field_6014, (float)player.field_6036, (float)player.field_5969);
        // The sprinting flag, yaw and pitch all come from the object returned by
        // field_1773.method_19418(), not from the player fields used for the position.
        boolean sprinting = this.client.field_1773.method_19418().method_19333();
        float yaw = this.client.field_1773.method_19418().method_19330();
        float pitch = this.client.field_1773.method_19418().method_19329();

        return new VoiceSnapshot(position, sprinting, yaw, pitch);
    }

    @Nullable
    @Override
    public Position3 getPlayerPosition(UUID playerId) {
        if (this.client.field_1724 == null) {
            return null;
        }
        // The player is looked up by UUID in field_1687; an unknown UUID gives null instead of a
        // position.
        class_1657 player = this.client.field_1687.method_18470(playerId);
        return player == null ? null : new Position3((float) player.field_6014, (float) player.field_6036, (float) player.field_5969);
    }

    @Override
    public double getMaxDistance() {
        // The distance settings are read straight from the session state with no conversion.
        return this.sessionProvider.get().getState().maxDistance;
    }

    @Override
    public double getFalloff() {
        return this.sessionProvider.get().getState().falloff;
    }
}
