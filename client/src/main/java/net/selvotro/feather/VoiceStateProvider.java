/*
 * Implements CameraView from voice settings held by VoiceModule and from player and camera data
 * read off the client. VoiceModule is fetched through its Provider on every call rather than
 * stored, and most methods return one field of its current config, cast to float where the
 * interface needs it. decodeLines prefers the policies from getJoinPolicies and falls back to
 * VoiceActivityGate only when those give null.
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
public class VoiceStateProvider implements CameraView {

    private final @NotNull class_310 minecraft;
    private final @NotNull Provider<VoiceModule> voice;
    private final @NotNull MutedPlayers mutedHandler;
    private final @NotNull VoiceActivityGate voiceActivation;

    @Inject
    VoiceStateProvider(
            final @NotNull class_310 minecraft,
            final @NotNull Provider<VoiceModule> voice,
            final @NotNull VoiceActivityGate voiceActivation,
            final @NotNull MutedPlayers voiceMutedHandler) {
        this.minecraft = minecraft;
        this.voice = voice;
        this.voiceActivation = voiceActivation;
        this.mutedHandler = voiceMutedHandler;
    }

    /**
     * Returns the config's microphoneAmplification cast to float; getGuiScale and getPartialTick
     * do the same for speakerAmplification and maxVolume.
     */
    @Override
    public float getFieldOfView() {
        return (float) this.voice.get().getConfig().microphoneAmplification;
    }

    @Override
    public float getGuiScale() {
        return (float) this.voice.get().getConfig().speakerAmplification;
    }

    @Override
    public float getPartialTick() {
        return (float) this.voice.get().getConfig().maxVolume;
    }

    @Override
    public @NotNull VoiceProto.AudienceScope getTextBounds() {
        return this.voice.get().getConfig().receiveMode.toCapnProto();
    }

    @Override
    public @NotNull List<UUID> getTrackedPlayers() {
        // Builds a new list on each call, in the order MutedPlayers returns its players, each
        // mapped through PlayerUuids::getUuid.
        return this.mutedHandler.getPlayers().stream()
                .map(PlayerUuids::getUuid)
                .collect(Collectors.toList());
    }

    @Override
    public boolean isFirstPerson() {
        // True for every activation type except OFF.
        return this.voice.get().getConfig().voiceActivationType
                != VoiceModule.VoiceConfig.VoiceActivationType.OFF;
    }

    @Override
    public boolean isSpectating() {
        return this.voice.get().isVoiceTestHeld();
    }

    @Override
    public VoiceProto.@Nullable JoinPolicy[] decodeLines(final byte[] buffer) {
        // A non-null result from getJoinPolicies is returned as is, without looking at buffer;
        // otherwise the gate's mode for buffer is wrapped in a one-element array, and a null mode
        // gives null, not an empty array.
        final VoiceProto.JoinPolicy[] keyPressMode = this.getJoinPolicies();
        if (keyPressMode != null) return keyPressMode;
        final VoiceProto.JoinPolicy mode = this.voiceActivation.currentMode(buffer);
        return mode != null ? new VoiceProto.JoinPolicy[] {mode} : null;
    }

    @Override
    public VoiceProto.@Nullable JoinPolicy[] getJoinPolicies() {
        // Returns null when minecraft.method_1569() is false or when neither flag is active; with
        // both active, PROXIMITY comes before PARTY.
        if (!this.minecraft.method_1569()) return null;

        final boolean proximity = this.voice.get().isProximityPttActive();
        final boolean party = this.voice.get().isPartyPttActive();

        VoiceProto.JoinPolicy[] inputModes = null;
        if (party && proximity) {
            inputModes =
                    new VoiceProto.JoinPolicy[] {
                        VoiceProto.JoinPolicy.PROXIMITY, VoiceProto.JoinPolicy.PARTY
                    };
        } else if (proximity) {
            inputModes = new VoiceProto.JoinPolicy[] {VoiceProto.JoinPolicy.PROXIMITY};
        } else if (party) {
            inputModes = new VoiceProto.JoinPolicy[] {VoiceProto.JoinPolicy.PARTY};
        }
        return inputModes;
    }

    @Override
    public CameraView.@Nullable CameraPose getCameraPose() {
        // Null when field_1724 is null; otherwise the position is field_6014, field_6036 and
        // field_5969 narrowed to float, with the third-person flag and both rotations read from
        // MinecraftHelper.getCamera().
        final class_746 camera = this.minecraft.field_1724;
        if (camera == null) return null;
        final Vector3f2 pose =
                new Vector3f2(
                        (float) camera.field_6014, (float) camera.field_6036, (float) camera.field_5969);
        final boolean isThirdPerson = MinecraftHelper.getCamera().method_19333();
        final float yRot = MinecraftHelper.getCamera().method_19330();
        final float xRot = MinecraftHelper.getCamera().method_19329();
        return new CameraView.CameraPose(pose, isThirdPerson, yRot, xRot);
    }

    @Override
    public @Nullable Vector3f2 getPlayerPosition(final UUID uuid) {
        // Null when field_1724 is null or method_18470 finds no player for uuid; the position uses
        // the same three fields as the camera pose.
        final class_746 runner = this.minecraft.field_1724;
        if (runner == null) return null;
        final class_1657 speaker = this.minecraft.field_1687.method_18470(uuid);
        if (speaker == null) return null;
        return new Vector3f2(
                (float) speaker.field_6014, (float) speaker.field_6036, (float) speaker.field_5969);
    }

    @Override
    public double getCameraX() {
        // Returns proximityFadeDistance, while getCameraY returns proximityMaxDistance, both from
        // the current config.
        return this.voice.get().getConfig().proximityFadeDistance;
    }

    @Override
    public double getCameraY() {
        return this.voice.get().getConfig().proximityMaxDistance;
    }
}
