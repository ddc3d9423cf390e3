/*
 * Carries the final state of a firework rocket session as a network payload with a fixed ID and a
 * stream codec. The codec pairs writeTo with the private buffer constructor. That constructor
 * reads the same fields in the same order and hands them to the canonical constructor. Decoding
 * therefore goes through the same validation as direct construction, and a malformed packet throws
 * instead of producing a record.
 */
package net.selvotro.feather;

import java.util.UUID;

import net.minecraft.class_243;
import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record FireworkCompletionReport(
        UUID playerId,
        long startTime,
        long endTime,
        int flags,
        CompletionReason reason,
        int durationTicks,
        long lifetime,
        double posX,
        double posY,
        double posZ,
        double velocityX,
        double velocityY,
        double velocityZ,
        boolean completed
) implements class_8710 {
    /**
     * Payload type keyed by a mod-scoped path; method_56479 returns it for every instance.
     */
    public static final class_8710.class_9154<FireworkCompletionReport> ID = new class_8710.class_9154<>(ModIds.forPath("elytra_firework_completion_report"));
    public static final class_9139<class_2540, FireworkCompletionReport> STREAM_CODEC = class_8710.<class_2540, FireworkCompletionReport>method_56484(
            FireworkCompletionReport::writeTo,
            FireworkCompletionReport::new

    );

    /**
     * Reads the UUID, two longs, flags, reason id, duration, lifetime, six doubles and a boolean
     * in exactly the order writeTo emits them; moving one read shifts every later field.
     */
    private FireworkCompletionReport(class_2540 buffer) {
        this(
                buffer.method_10790(),
                buffer.method_10792(),
                buffer.method_10792(),
                buffer.readInt(),
                CompletionReason.fromNetworkId(buffer.method_10816()),
                buffer.method_10816(),
                buffer.method_10792(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readBoolean()
        );
    }

    public FireworkCompletionReport {
        // Both references are used later, the reason through its networkId in writeTo, so null is
        // rejected up front.
        if (playerId == null || reason == null) {
            throw new IllegalArgumentException("session and completion reason are required");
        }
        // fields are not assigned yet here, so the velocity is built from the parameters
        if (startTime < 0 || endTime < 0 || flags >= 0 || durationTicks < 0
                || durationTicks > 400 || lifetime < 0
                || !allFinite(posX, posY, posZ)
                || !allFinite(velocityX, velocityY, velocityZ)
                || new class_243(velocityX, velocityY, velocityZ).method_1027() > 4096.0) {
            // Thrown for negative times or lifetime, a duration outside 0 to 400 ticks, non-finite
            // coordinates or a velocity past the 4096.0 bound; e.g. durationTicks 401 throws.
            throw new IllegalArgumentException("invalid Firework Rocket completion state");
        }
    }

    /**
     * Both vector accessors build a new vector on each call from the stored components.
     */
    public class_243 position() {
        return new class_243(posX, posY, posZ);
    }

    public class_243 velocity() {
        return new class_243(velocityX, velocityY, velocityZ);
    }

    private void writeTo(class_2540 buffer) {
        buffer.method_10797(playerId);
        buffer.method_10791(startTime);
        buffer.method_10791(endTime);
        buffer.method_53002(flags);
        // The reason goes out as its networkId and is decoded by fromNetworkId.
        buffer.method_10804(reason.networkId);
        buffer.method_10804(durationTicks);
        buffer.method_10791(lifetime);
        buffer.method_52940(posX);
        buffer.method_52940(posY);
        buffer.method_52940(posZ);
        buffer.method_52940(velocityX);
        buffer.method_52940(velocityY);
        buffer.method_52940(velocityZ);
        buffer.method_52964(completed);
    }

    private static boolean allFinite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z);
    }

    @Override
    public class_8710.class_9154<FireworkCompletionReport> method_56479() {
        return ID;
    }

    /**
     * Network ids are given explicitly, so reordering the constants does not change the wire
     * format.
     */
    public enum CompletionReason {
        EXPIRED(0),
        OWNER_UNAVAILABLE(1),
        FEATURE_DISABLED(2),
        ENTITY_REMOVED(3);

        final int networkId;

        CompletionReason(int networkId) {
            this.networkId = networkId;
        }

        /**
         * Linear scan over the four constants; an id with no match, such as 4, throws.
         */
        static CompletionReason fromNetworkId(int networkId) {
            for (CompletionReason reason : values()) {
                if (reason.networkId == networkId) {
                    return reason;
                }
            }
            throw new IllegalArgumentException("Unknown Firework Rocket completion reason " + networkId);
        }
    }
}
