/*
 * Read-only view of voice chat state: volumes, audio settings, push-to-talk and connection flags,
 * active routes, listener and player positions, and distance settings. VoiceSnapshot carries one
 * listener reading of position, the sprinting flag, yaw and pitch.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * With no explicit binding, the injector uses VoiceStateProviderImpl for this interface.
 */
@ImplementedBy(VoiceStateProviderImpl.class)
public interface VoiceStateProvider {

    float getVoiceVolume();
    float getMicVolume();
    float getOutputVolume();

    @NotNull
    VoiceTypes.AudioSettings getAudioSettings();

    @NotNull
    List<UUID> getPlayerIds();
    boolean isPushToTalkOn();
    boolean isConnected();

    /**
     * Null means no route could be found; a non-null result holds one or more routes.
     */
    @Nullable
    VoiceTypes.VoiceMode[] decodeRoutes(byte[] routes);

    @Nullable
    VoiceTypes.VoiceMode[] getRoutes();
    @Nullable
    VoiceSnapshot getListenerState();
    @Nullable
    Position3 getPlayerPosition(UUID playerId);

    double getMaxDistance();

    double getFalloff();

    /**
     * Immutable once built; position is required to be non-null and the other fields are
     * primitives.
     */
    class VoiceSnapshot {

        @NotNull
        private final Position3 position;
        private final boolean sprinting;
        private final float yaw;
        private final float pitch;

        public VoiceSnapshot(@NotNull Position3 position, boolean sprinting, float yaw, float pitch) {
            this.position = position;
            this.sprinting = sprinting;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        @NotNull
        public Position3 getPosition() {
            return this.position;
        }

        public boolean isSprinting() {
            return this.sprinting;
        }

        public float getYaw() {
            return this.yaw;
        }

        public float getPitch() {
            return this.pitch;
        }
    }
}
