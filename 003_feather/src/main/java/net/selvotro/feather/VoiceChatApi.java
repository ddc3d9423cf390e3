package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@ImplementedBy(VoiceChatApiImpl.class)
public interface VoiceChatApi {

    /**
     * Gets the voice volume.
     */
    float getVoiceVolume();

    /**
     * Gets the microphone volume.
     */
    float getMicVolume();

    /**
     * Gets the speaker volume.
     */
    float getSpeakerVolume();

    /**
     * Gets the settings as a Cap'n Proto message.
     */
    @NotNull
    VoiceProto.AudienceScope getSettingsMessage();

    /**
     * Gets all of the voice muted players.
     */
    @NotNull
    List<UUID> getMutedPlayers();

    /**
     * Checks if the voice mode is not turned off.
     */
    boolean isSendingVoice();

    /**
     * Checks if the voice session is connected.
     */
    boolean isConnected();

    /**
     * Gets the active groups, or else the single target decoded from the given bytes.
     */
    @Nullable VoiceProto.JoinPolicy[] resolveTargets(byte[] bytes);

    /**
     * Gets the active groups based on whether proximity and party chat are enabled.
     * @return the active groups, can be null
     */
    @Nullable VoiceProto.JoinPolicy[] getActiveGroups();

    /**
     * Gets the camera data, null if there is no player.
     */
    @Nullable CameraState getCameraState();

    /**
     * Gets the position of another player based on their uuid
     */
    @Nullable Vector3f2 getPlayerPosition(UUID uuid);

    /**
     * The range for proximity chat.
     */
    double getProximityRange();

    /**
     * The range for group chat.
     */
    double getGroupRange();

    /**
     * Immutable snapshot of the local camera, taken at one moment.
     */
    class CameraState {

        @NotNull
        private final Vector3f2 position;
        private final boolean thirdPerson;
        private final float yaw;
        private final float pitch;

        public CameraState(@NotNull Vector3f2 position, boolean thirdPerson, float yaw, float pitch) {
            this.position = position;
            this.thirdPerson = thirdPerson;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        @NotNull
        public Vector3f2 getPosition() {
            return this.position;
        }

        public boolean isThirdPerson() {
            return this.thirdPerson;
        }

        public float getYaw() {
            return this.yaw;
        }

        public float getPitch() {
            return this.pitch;
        }
    }
}
