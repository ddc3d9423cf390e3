package net.selvotro.feather;

import net.minecraft.class_3532;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class SoundPanning {

    /**
     * Computes the panning for a sound given its location and the location of the current player.
     *
     * @param soundLocation    The sound's location
     * @param listenerLocation The location of the player
     * @param maxDistance      The distance over which a height difference fades out the panning
     * @return A pair with the gain for the left channel and the right channel. The value is from 0 to 1
     */
    @NotNull
    public static Pair<Float, Float> computePanning(@NotNull Vector3f2 soundLocation, @NotNull CameraView.CameraPose listenerLocation, double maxDistance) {
        Vector3f2 listenerCoordinates = listenerLocation.getCoordinates();
        Vector3f2 direction = Vector3f2.subtract(soundLocation, listenerCoordinates, null);
        direction.normalize(direction);

        Vector2f2 diff = new Vector2f2(direction.x, direction.z);
        float diffAngle = (float) Math.toDegrees(Vector2f2.angle(diff, new Vector2f2(-1, 0)));
        // This is the sound's angle relative to the listener's yaw, wrapped into (-180, 180].
        float angle = wrapAngle(diffAngle - (listenerLocation.getYaw() % 360.0f));

        // This is the height difference as a fraction of maxDistance; a difference equal to
        // maxDistance removes the panning entirely.
        float dif = (float) Math.min(1.0, Math.abs(listenerCoordinates.y - soundLocation.y) / maxDistance);
        float rot = angle / 180;
        float percentage = rot;
        // Values past ±0.5 are folded back so sounds behind pan like sounds in front. For example,
        // rot 0.75 gives 0.25 and rot 1 gives 0.
        if (rot < -0.5) {
            percentage = -(0.5f + (rot + 0.5f));
        } else if (rot > 0.5) {
            percentage = 0.5f - (rot - 0.5f);
        }
        percentage *= (1 - dif);

        // The louder side gets 0.3 + 1.4·|p| and the other side 0.3. The fill then raises both so
        // the louder side reaches 1; p = 0 gives (1, 1) and p = 0.5 gives (0.3, 1).
        float left = percentage < 0 ? Math.abs(percentage * 1.4f) + 0.3f : 0.3f;
        float right = percentage >= 0 ? percentage * 1.4f + 0.3f : 0.3f;
        float fill = 1 - Math.max(left, right);

        left += fill;
        right += fill;

        // In third person the channels are swapped.
        if (listenerLocation.isThirdPerson()) {
            return new ImmutablePair<>(right, left);
        } else {
            return new ImmutablePair<>(left, right);
        }
    }

    /**
     * The result lies in (-180, 180]. For example, 270 becomes -90 and -180 becomes 180.
     */
    private static float wrapAngle(float angle) {
        angle %= 360.0f;
        if (angle <= -180.0f) {
            angle += 360.0f;
        } else if (angle > 180.0f) {
            angle -= 360.0f;
        }
        return angle;
    }

    private float angleBetween(Vector2f2 vec1, Vector2f2 vec2) {
        return (float) Math.toDegrees(Math.atan2(vec1.x * vec2.x + vec1.y * vec2.y, vec1.x * vec2.y - vec1.y * vec2.x));
    }

    private float magnitude(Vector2f2 vec1) {
        return (float) Math.sqrt(Math.pow(vec1.x, 2) + Math.pow(vec1.y, 2));
    }

    private float dot(Vector2f2 vec1, Vector2f2 vec2) {
        return vec1.x * vec2.x + vec1.y * vec2.y;
    }

    private Vector2f2 rotate(Vector2f2 vec, float angle) {
        return new Vector2f2(vec.x * class_3532.method_15362(angle) - vec.y * class_3532.method_15374(angle), vec.x * class_3532.method_15374(angle) + vec.y * class_3532.method_15362(angle));
    }

}
