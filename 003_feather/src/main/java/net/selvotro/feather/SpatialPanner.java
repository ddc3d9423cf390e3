/*
 * Turns the remote player's position relative to the camera into a left and right gain pair. The
 * horizontal angle to the player is measured against the camera yaw and folded so that sounds
 * behind mirror those in front. That angle sets how far the louder ear rises above the other. The
 * height difference, relative to groupRange, flattens that difference, and third-person view swaps
 * the ears.
 */
package net.selvotro.feather;

import net.minecraft.class_3532;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

/**
 * Utility class for positioning sound in 3D space.
 */
public class SpatialPanner {

    /**
     * @param playerPos     Position of remote player
     * @param cameraState   Current state of the camera for distance and direction.
     */
    @NotNull
    public static Pair<Float, Float> computePan(@NotNull final Vector3f2 playerPos,
                                                    @NotNull final VoiceChatApi.CameraState cameraState,
                                                    final double groupRange) {

        Vector3f2 cameraPos = cameraState.getPosition();

        final Vector3f2 relPos = Vector3f2.subtract(playerPos, cameraPos, null);
        relPos.set(relPos);

        final Vector2f2 rotVector = new Vector2f2(relPos.x, relPos.z);
        final Vector2f2 dirVector = new Vector2f2(-1, 0);

        // The angle is converted to degrees, measured from the -x direction in the horizontal
        // plane.
        final float baseAngle = (float) Math.toDegrees(Vector2f2.angle(rotVector, dirVector));
        float playerRelativeAngle = (baseAngle - (cameraState.getYaw() % 360.0f));
        // The result is kept in (-180, 180] before it becomes a ratio in (-1, 1].
        playerRelativeAngle = normalizeAngle(playerRelativeAngle);

        final float verticalDistance = (float) (Math.abs(cameraPos.y - playerPos.y) / groupRange);

        float yawRatio = playerRelativeAngle / 180.0f;

        if (yawRatio < -0.5f) {
            // Ratios past ±0.5 (90 degrees) are mirrored: 0.75 becomes 0.25 and -0.75 becomes
            // -0.25, so a voice behind sits on the same side as one in front.
            yawRatio = -(0.5f + ((yawRatio) + 0.5f));
        } else if (yawRatio > 0.5f) {
            yawRatio = 0.5f - ((yawRatio) - 0.5f);
        }

        // A height gap of 12 with groupRange 48 multiplies the ratio by 0.75.
        yawRatio *= (1 - verticalDistance);

        float otherEarGainMultiplier = 0.3f;

        float leftVolume = yawRatio < 0 ? Math.abs(yawRatio * 1.4f) + otherEarGainMultiplier : otherEarGainMultiplier;
        float rightVolume = yawRatio >= 0 ? (yawRatio * 1.4f) + otherEarGainMultiplier : otherEarGainMultiplier;

        // Both ears are raised so the louder one reaches 1. Ratio 0 gives (1, 1). Ratio 0.25 gives
        // left 0.3 and right 0.65, which become 0.65 and 1.0. A negative ratio favours the left
        // ear.
        float maxVolume = 1 - Math.max(leftVolume, rightVolume);

        leftVolume += maxVolume;
        rightVolume += maxVolume;

        return cameraState.isThirdPerson() ? new ImmutablePair<>(rightVolume, leftVolume) : new ImmutablePair<>(leftVolume, rightVolume);
    }

    private static float normalizeAngle(final float angle) {
        float newAngle = angle % 360.0f;

        // For example, 270 becomes -90 and -190 becomes 170.
        if (newAngle <= -180.0f) {
            newAngle += 360.0f;
        } else if (newAngle > 180.0f) {
            newAngle -= 360.0f;
        }

        return newAngle;
    }

    private float angleBetween(Vector2f2 left, Vector2f2 right) {
        return (float)Math.toDegrees(Math.atan2(
                left.x * right.x + left.y * right.y,
                left.x * right.y - left.y * right.x
        ));
    }

    private float length(Vector2f2 position) {
        return (float) Math.sqrt(Math.pow(position.x, 2) + Math.pow(position.y, 2));
    }

    private float dot(Vector2f2 left, Vector2f2 right) {
        return left.x * right.x + left.y * right.y;
    }

    private Vector2f2 rotate(Vector2f2 position, float angle) {
        return new Vector2f2(
                position.x * class_3532.method_15362(angle) - position.y * class_3532.method_15374(angle),
                position.x * class_3532.method_15374(angle) + position.y * class_3532.method_15362(angle)
        );
    }

}
