/*
 * Implements VoiceChatApi by reading live values on each call. Volumes, modes and ranges come from
 * the VoiceSession state fetched through the provider, muted players come from MutedPlayerStore,
 * and camera and player positions come from the client. Nothing is cached, so every getter
 * reflects the session and world at the moment it is called. resolveTargets builds on
 * getActiveGroups and falls back to PacketDecoder only when no group is active.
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
public class VoiceChatApiImpl implements VoiceChatApi {

    @NotNull
    private final class_310 client;
    @NotNull
    private final Provider<VoiceSession> apiProvider;
    @NotNull
    private final MutedPlayerStore mutedStore;
    @NotNull
    private final PacketDecoder packetDecoder;


    @Inject
    VoiceChatApiImpl(
            @NotNull class_310 client,
            @NotNull Provider<VoiceSession> apiProvider,
            @NotNull PacketDecoder packetDecoder,
            @NotNull MutedPlayerStore mutedStore
    ) {
        this.client = client;
        this.apiProvider = apiProvider;
        this.packetDecoder = packetDecoder;
        this.mutedStore = mutedStore;
    }

    @Override
    public float getVoiceVolume() {
        // The provider is queried on every call rather than its result stored, so these getters
        // follow whatever session it currently supplies; each volume is cast to float.
        return (float) this.apiProvider.get().getState().voiceVolume;
    }

    @Override
    public float getMicVolume() {
        return (float) this.apiProvider.get().getState().micVolume;
    }

    @Override
    public float getSpeakerVolume() {
        return (float) this.apiProvider.get().getState().speakerVolume;
    }

    @Override
    @NotNull
    public VoiceProto.AudienceScope getSettingsMessage() {
        return this.apiProvider.get().getState().settingsMessage.toCapnProto();
    }

    @Override
    @NotNull
    public List<UUID> getMutedPlayers() {
        // Builds a new list holding just the uuids, in the store's order, so changes to the
        // returned list do not reach the store.
        return this.mutedStore.getEntries().stream()
                .map(PlayerIdentity::getUuid)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isSendingVoice() {
        return this.apiProvider.get().getState().voiceMode != VoiceSession.SessionState.VoiceMode.OFF;
    }

    @Override
    public boolean isConnected() {
        return this.apiProvider.get().isConnected();
    }

    @Override
    @Nullable
    public VoiceProto.JoinPolicy[] resolveTargets(byte[] bytes) {
        // Active groups win: with proximity or party enabled the bytes are never decoded.
        // Otherwise a decoded policy is wrapped in a one-element array, and a null decode gives
        // null.
        VoiceProto.@Nullable JoinPolicy[] g = this.getActiveGroups();
        if (g != null) {
            return g;
        }
        VoiceProto.JoinPolicy x = this.packetDecoder.decode(bytes);
        if (x == null) {
            return null;
        }
        return new VoiceProto.JoinPolicy[]{x};
    }

    @Override
    @Nullable
    public VoiceProto.JoinPolicy[] getActiveGroups() {
        // When method_1569 is false no groups are reported, whatever the session flags say.
        if (!this.client.method_1569()) {
            return null;
        }

        final boolean p = this.apiProvider.get().isProximityEnabled();
        final boolean g = this.apiProvider.get().isGroupEnabled();

        final VoiceProto.JoinPolicy[] groups;

        // Both flags on gives [PROXIMITY, PARTY] in that order, proximity alone gives [PROXIMITY],
        // group alone gives [PARTY], and neither gives null rather than an empty array, which
        // resolveTargets takes as the cue to decode.
        if (g && p) {
            groups = new VoiceProto.JoinPolicy[]{VoiceProto.JoinPolicy.PROXIMITY, VoiceProto.JoinPolicy.PARTY};
        } else if (p) {
            groups = new VoiceProto.JoinPolicy[]{VoiceProto.JoinPolicy.PROXIMITY};
        } else if (g) {
            groups = new VoiceProto.JoinPolicy[]{VoiceProto.JoinPolicy.PARTY};
        } else {
            groups = null;
        }

        return groups;
    }

    @Override
    @Nullable
    public CameraState getCameraState() {
        class_746 player = this.client.field_1724;
        if (player == null) {
            return null;
        }
        // Coordinates are read from field_6014, field_6036 and field_5969 and cast down to float;
        // the perspective flag and both angles come from field_1773.method_19418().
        final Vector3f2 position = new Vector3f2((float) player.field_6014,
                (float) player.field_6036,
                (float) player.field_5969);
        final boolean thirdPerson = this.client.field_1773.method_19418().method_19333();
        final float yaw = this.client.field_1773.method_19418().method_19330();
        final float pitch = this.client.field_1773.method_19418().method_19329();

        return new CameraState(position, thirdPerson, yaw, pitch);
    }

    @Override
    @Nullable
    public Vector3f2 getPlayerPosition(UUID uuid) {
        // The lookup in field_1687 is attempted only while field_1724 is present; a uuid not found
        // there also yields null.
        if (this.client.field_1724 == null) {
            return null;
        }
        class_1657 player = this.client.field_1687.method_18470(uuid);
        if (player == null) {
            return null;
        }
        return new Vector3f2(
                (float) player.field_6014,
                (float) player.field_6036,
                (float) player.field_5969
        );
    }


    @Override
    public double getProximityRange() {
        // Both ranges are returned as doubles straight from the session state, with no conversion.
        return this.apiProvider.get().getState().proximityRange;
    }

    @Override
    public double getGroupRange() {
        return this.apiProvider.get().getState().groupRange;
    }
}
