/*
 * Describes one local change to a player field: which channel changed, why, at which client tick,
 * and the value before and after. The compact constructor rejects negative counters, missing
 * enums, non-finite values and any change its channel does not allow. It runs for decoded packets
 * too, because read ends in it. The channel decides the wire format of the two values, whole
 * numbers for hunger and floats for the others, so read must decode the channel before the values.
 */
package net.selvotro.feather;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9139;

public record SurvivalFieldReportPacket(
        long revision,
        SurvivalFieldChannel channel,
        long sequence,
        long correlationId,
        SurvivalFieldReason reason,
        long clientTick,
        float before,
        float after
) implements class_8710 {
    public static final class_8710.class_9154<SurvivalFieldReportPacket> TYPE =
            new class_8710.class_9154<>(ModIds.forPath("client_survival_field_report"));
    /**
     * Pairs write with the static read factory rather than a constructor, since read has to branch
     * on the channel first.
     */
    public static final class_9139<class_2540, SurvivalFieldReportPacket> STREAM_CODEC = class_8710.method_56484(
            SurvivalFieldReportPacket::write, SurvivalFieldReportPacket::read
    );

    /**
     * The checks run in order: counters, then nulls, then finiteness. So the switch never sees a
     * null channel or a NaN.
     */
    public SurvivalFieldReportPacket {
        if (revision < 0L || sequence < 0L || correlationId < 0L || clientTick < 0L)
            throw new IllegalArgumentException("revision, sequence, correlation ID, and client tick must be non-negative");
        if (channel == null || reason == null)
            throw new IllegalArgumentException("channel and reason are required");
        if (!Float.isFinite(before) || !Float.isFinite(after))
            throw new IllegalArgumentException("before and after values must be finite");
        // Example: POSITIVE_HEALTH from 10 to 12 with MOVEMENT_EXHAUSTION fails because that
        // reason is not healing. HUNGER from 18 to 19.5 fails the integer check, and SATURATION
        // from 5 to 5 fails checkChanged.
        switch (channel) {
            case POSITIVE_HEALTH -> {
                checkRange("before health", before, 0f, 2048f);
                checkRange("after health", after, 0f, 2048f);
                if (after <= before) throw new IllegalArgumentException("positive-health reports must increase health");
                if (!reason.isHealing()) throw new IllegalArgumentException("positive-health reports require a healing reason");
            }
            case HUNGER -> {
                checkIntRange("before hunger", before, 0, 20);
                checkIntRange("after hunger", after, 0, 20);
                checkChanged(before, after);
            }
            case SATURATION -> {
                checkRange("before saturation", before, 0f, 20f);
                checkRange("after saturation", after, 0f, 20f);
                checkChanged(before, after);
            }
        }
    }

    private static SurvivalFieldReportPacket read(class_2540 buffer) {
        long revision = buffer.method_10792();
        SurvivalFieldChannel channel = SurvivalFieldChannel.fromNetworkId(buffer.method_10816());
        long sequence = buffer.method_10792();
        long correlationId = buffer.method_10792();
        SurvivalFieldReason reason = SurvivalFieldReason.fromNetworkId(buffer.method_10816());
        long clientTick = buffer.method_10792();
        float before;
        float after;
        // The channel was decoded above, so this branch picks the same format that write chose for
        // that channel.
        if (channel == SurvivalFieldChannel.HUNGER) {
            before = buffer.method_10816();
            after = buffer.method_10816();
        } else {
            before = buffer.readFloat();
            after = buffer.readFloat();
        }
        return new SurvivalFieldReportPacket(revision, channel, sequence, correlationId, reason, clientTick, before, after);
    }

    private void write(class_2540 buffer) {
        buffer.method_10791(revision);
        buffer.method_10804(channel.networkId());
        buffer.method_10791(sequence);
        buffer.method_10791(correlationId);
        buffer.method_10804(reason.networkId());
        buffer.method_10791(clientTick);
        if (channel == SurvivalFieldChannel.HUNGER) {
            // The cast is exact because the constructor only admits whole hunger values from 0 to
            // 20.
            buffer.method_10804((int) before);
            buffer.method_10804((int) after);
        } else {
            buffer.method_52941(before);
            buffer.method_52941(after);
        }
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return TYPE;
    }

    private static void checkChanged(float before, float after) {
        // Compares exact bit patterns; NaN and infinities were already rejected before this is
        // reached.
        if (Float.floatToIntBits(before) == Float.floatToIntBits(after))
            throw new IllegalArgumentException("a field report must change its channel value");
    }

    private static void checkRange(String name, float value, float minimum, float maximum) {
        if (value < minimum || value > maximum)
            throw new IllegalArgumentException(name + " must be between " + minimum + " and " + maximum);
    }

    private static void checkIntRange(String name, float value, int minimum, int maximum) {
        checkRange(name, value, minimum, maximum);
        // The cast truncates, so 19.5 becomes 19, which differs, and the value is rejected; 19.0
        // passes.
        if (value != (int) value) throw new IllegalArgumentException(name + " must be an integer");
    }

    /// Player field channel carried by a report, each tied to a protocol feature.
    public enum SurvivalFieldChannel {
        POSITIVE_HEALTH(ProtocolFeature.POSITIVE_HEALTH_UPDATES),
        HUNGER(ProtocolFeature.HUNGER),
        SATURATION(ProtocolFeature.SATURATION);

        private final ProtocolFeature feature;

        SurvivalFieldChannel(ProtocolFeature feature) {
            this.feature = feature;
        }

        public ProtocolFeature feature() {
            return feature;
        }

        /**
         * The ids are ordinals, so inserting or reordering constants changes the ids on the wire.
         */
        public int networkId() {
            return ordinal();
        }

        public static SurvivalFieldChannel fromNetworkId(int id) {
            SurvivalFieldChannel[] values = values();
            // With three constants, the valid ids are 0 to 2; 3 or -1 throws.
            if (id < 0 || id >= values.length) throw new IllegalArgumentException("Unknown survival field channel " + id);
            return values[id];
        }
    }

    /// Cause of a reported field change; some causes count as healing.
    public enum SurvivalFieldReason {
        NATURAL_REGENERATION,
        REGENERATION_EFFECT,
        FOOD_CONSUMPTION,
        MOVEMENT_EXHAUSTION,
        ACTION_EXHAUSTION,
        OTHER_LOCAL_CHANGE;

        /**
         * Four of the six reasons count; the two exhaustion reasons never satisfy the
         * positive-health check.
         */
        public boolean isHealing() {
            return this == NATURAL_REGENERATION
                    || this == REGENERATION_EFFECT
                    || this == FOOD_CONSUMPTION
                    || this == OTHER_LOCAL_CHANGE;
        }

        public int networkId() {
            return ordinal();
        }

        public static SurvivalFieldReason fromNetworkId(int id) {
            SurvivalFieldReason[] values = values();
            // The valid ids are 0 to 5, one for each constant in declaration order.
            if (id < 0 || id >= values.length) throw new IllegalArgumentException("Unknown survival field reason " + id);
            return values[id];
        }
    }
}
