/*
 * Declares the read-only queries other code uses for camera, view and tracked-player data, with a
 * default implementation chosen by Guice. Several lookups may return null, so callers must check
 * each result before use. CameraPose bundles one position with its view angles and perspective
 * flag into a single immutable value.
 */
package net.selvotro.feather;

import java.util.List;
import java.util.UUID;

import net.selvotro.vendor.com.google.inject.ImplementedBy;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Guice falls back to VoiceStateProvider when no explicit binding for this interface is declared.
 */
@ImplementedBy(VoiceStateProvider.class)
public interface CameraView {

    /**
     * May return null as well as an array, so callers must handle both outcomes.
     */
    @Nullable
    VoiceProto.JoinPolicy[] decodeLines(byte[] neighbours);

    @Nullable
    VoiceProto.JoinPolicy[] getJoinPolicies();

    /**
     * Null means no pose is available; a returned pose always carries non-null coordinates.
     */
    @Nullable
    CameraPose getCameraPose();

    /**
     * May return null for a given player id, so each lookup needs its own check.
     */
    @Nullable
    Vector3f2 getPlayerPosition(UUID player);

    /**
     * Immutable: every field is final, and the coordinates must not be null.
     */
    class CameraPose {
        @NotNull
        private final Vector3f2 coordinates;
        private final boolean thirdPerson;
        private final float yaw;
        private final float pitch;

        public CameraPose(@NotNull Vector3f2 coordinates, boolean thirdPerson, float yaw, float pitch) {
            this.coordinates = coordinates;
            this.thirdPerson = thirdPerson;
            this.yaw = yaw;
            this.pitch = pitch;
        }

        @NotNull
        public Vector3f2 getCoordinates() {
            return this.coordinates;
        }

        public boolean isThirdPerson() {
            return thirdPerson;
        }

        public float getYaw() {
            return yaw;
        }

        public float getPitch() {
            return pitch;
        }
    }

    double getCameraX();
    double getCameraY();
    float getPartialTick();

    float getGuiScale();
    float getFieldOfView();
    boolean isSpectating();
    boolean isFirstPerson();

    /**
     * Must not return null.
     */
    @NotNull List<UUID> getTrackedPlayers();

    @NotNull VoiceProto.AudienceScope getTextBounds();
}
